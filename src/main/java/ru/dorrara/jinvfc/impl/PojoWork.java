/*
 * Generates the Java source of a persistence entity for a table or query. doWork builds separate
 * strings for the package header with imports, the class annotations and declaration with an
 * optional Markable base class and a serialVersionUID, the fields, a no-argument constructor, and
 * an annotated getter and setter per visible column, plus LocalDate accessors for Date columns.
 * They are written through Formatter.format in that order, followed by the overrides the mark mode
 * needs and the closing brace. getShortClsName turns each column's Java type name into the simple
 * name used in the source.
 */
package ru.dorrara.jinvfc.impl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import ru.dorrara.dataset.mark.MarkModeEnum;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.jinvfc.entity.ColumnPlace;
import ru.dorrara.jinvfc.entity.PColumn;
import ru.dorrara.jinvfc.entity.PojoAnnotationMode;

public class PojoWork {
    private final String tab = "    "; 
    private final List<PColumn> columnList;
    private final String pkgName;
    private final String className;
    private final String tableName;
    private final MarkModeEnum markMode;
    private final PojoAnnotationMode annMode;
    private final String query;
    
    public PojoWork(List<PColumn> columnList, String pkgName, String className, String tableName, MarkModeEnum markMode, PojoAnnotationMode annMode, String query) {
        this.columnList = columnList;
        this.pkgName = pkgName;
        this.className = className;
        this.tableName = tableName;
        this.markMode = markMode;
        this.annMode = annMode;
        this.query = query;
    }
    
    public void doWork(File fi) {
        fi.getParentFile().mkdirs();
        try (Formatter frm = new Formatter (fi)) {    
            // Заголовок
            String header = "package "+pkgName+";\n\n" 
                + "import java.math.BigDecimal;\n" +
                "import java.sql.*;\n" +
                "import java.time.*;\n" +
                "import java.io.Serializable;\n" +
                "import javax.persistence.*;\n" +
                "import ru.dorrara.dataset.mark.*;\n" +
                "import ru.dorrara.db.entity.ProxyFor;\n\n";
            // Описание класса
            String classDescr = util.authorDescr();
            classDescr += "@Entity (name=\""+pkgName+"."+className+"\")\n";
            // @Table and @NamedNativeQuery need a non-empty tableName; without one the class
            // carries only @Entity, named by the qualified class name.
            if (tableName != null && tableName.length()>0){
                if (annMode == PojoAnnotationMode.TABLE)
                    classDescr += String.format("@Table (name=\"%s\")\n", tableName);
                if (annMode == PojoAnnotationMode.NAMEDNATIVEQUERY) {
                    // Turns the query into the body of a Java string literal. Quotes become
                    // backslash-quote first, so the quotes added next stay unescaped; then each
                    // newline closes the literal and continues with + on a new tabbed line, so
                    // select 1, newline, from t becomes select 1", newline, tab, +"from t.
                    String querynew = query.replaceAll("\"", "\\\\\"").replaceAll("\\n", "\"\n\t+\""); 
                    // When util.alertYesNo returns true for the comma-joined column names, only
                    // the first * is replaced; substring(1) drops the leading comma, so columns ID
                    // and NAME give ID,NAME.
                    if (querynew.contains("*")) {
                        StringBuilder s = new StringBuilder();
                        columnList.forEach(c -> s.append(",").append(c.getColumnName()));
                        if (util.alertYesNo(ResourceBundle.getBundle("bndl").getString("REPLACE_ASTERISK"), s.substring(1), null))
                            querynew = querynew.replaceFirst("\\*", s.substring(1));
                    }
                    // '%' в запросе экранируется, т.к. classDescr далее выводится через Formatter.format
                    classDescr += String.format("@NamedNativeQuery (name=\"%s.%s\", query=\"%s\")\n", pkgName, className, querynew.replace("%", "%%"));
                }
            }

            // Primary key names in column order: MRK_ID and MRK_U use the first and MRK_ID2 the
            // first two, so those modes need that many key columns or get throws
            // IndexOutOfBoundsException.
            List<String> listPK = columnList.stream().filter(p -> p.getPrimaryKey() ).map(p -> p.getColumnName()).collect(Collectors.toList());
            // MRK marks rows by ROWID, and its override calls getROWID, so a visible column named
            // ROWID in any case must exist for the generated code to compile.
            if (markMode==MarkModeEnum.MRK) classDescr += "@MarkColumns (columns = {\"ROWID\"})\n";

            if (markMode==MarkModeEnum.MRK_ID2) classDescr += "@MarkColumns (columns = {\""+listPK.get(0)+"\",\""+listPK.get(1)+"\"})\n";

            classDescr+= "public class "+className;
            // A null mode is skipped, and modes without a case here, such as NONE, add no base
            // class.
            if (null != markMode) {
                switch (markMode) {
                case MRK_ID: classDescr += " extends IDMarkable";
                break;
                case MRK_ID2: classDescr += " extends ID2Markable";
                break;
                case MRK_U: classDescr += " extends UMarkable";
                break;
                case MRK: classDescr += " extends RowIDMarkable";
                break;
                }
            }

            classDescr+= " implements Serializable\n{\n";
            // The serialVersionUID digits come from the current time, joined by underscores, which
            // Java allows inside number literals. The day has no leading zero, which would make the
            // literal octal.
            String uid = new SimpleDateFormat("d_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());
            // The literal has 13 or 14 digits, beyond int range, so the l suffix is needed for it
            // to compile as a long.
            classDescr += tab + String.format("private static final long serialVersionUID = %sl;\n", uid);
            // Поля
            String classField =  "\n";
            // Конструктор
            String classConstructor = "\n    public " + className +"(){}\n\n";
            // Методы
            String classMethod = "";
            // Составим информацию в виде классе
            for (PColumn p : columnList) {
                if (p.getPlace() == ColumnPlace.NONE)
                    continue;
                String colName = p.getColumnName();
                // The field, the accessor suffix and the @Column name all use the upper-cased
                // column name, so column id gives field ID with getID and setID.
                String fieldName = colName.toUpperCase();
                String clsName = p.getJavaType();
                // Throws for an unmapped type; because nothing is written until after the loop,
                // the file is then left empty and the error goes to the error service.
                String shortClsName = getShortClsName(clsName);
                // 1. Поля
                classField += "    private " + shortClsName + " " + fieldName + ";\n";
                // 2. Методы set/get
                if (p.getPrimaryKey())
                    classMethod+= "    @Id \n";
                // 2.1 для get
                classMethod+= "    @Column(name=\"" + fieldName + "\"";
                if (p.getIsNotNull()) classMethod+= ",nullable = false";

                // ROWID columns are marked so the persistence provider never inserts or updates
                // them.
                if ("ROWID".equals(p.getSqlType()))classMethod+= ",insertable = false, updatable = false";

                if (p.getLength()!=null && !p.getLength().equals("")) classMethod+= ",length = "+p.getLength();
                classMethod+= ")\n";

                classMethod+= "    public "+shortClsName +" get" + fieldName + "() {\n";
                classMethod+= "        return " + fieldName + ";\n" + "    " + "}\n";
                // 2.2 для set
                classMethod+= "    public void set" + fieldName + "(" + shortClsName + " val) {\n";
                classMethod+= "        " + fieldName + " = val; \n" + "    " + "}\n";

                // The header imports java.sql.* and not java.util, so Date resolves to
                // java.sql.Date, whose toLocalDate and valueOf let the _LD pair convert to and
                // from LocalDate while passing null through.
                if (shortClsName.equals("Date")) {
                    classMethod+= "    @Transient\n";
                    classMethod+= "    @ProxyFor(columnName=\"" + fieldName + "\")\n";
                    classMethod+= "    public LocalDate get" + fieldName + "_LD() {\n";
                    classMethod+= "        return get" + fieldName + " () == null ? null : get" + fieldName + " ().toLocalDate ();\n" + "    " + "}\n";
                    // 2.2 для set
                    classMethod+= "    public void set" + fieldName + "_LD(LocalDate val) {\n";
                    classMethod+= "        set" + fieldName + "(val == null ? null : Date.valueOf (val)); \n" + "    " + "}\n";
                }
            }
            // Every part is used as a Formatter pattern, so any % in the generated text must
            // appear doubled, as is done for the query.
            frm.format (header);
            frm.format (classDescr);
            frm.format (classField);
            frm.format (classConstructor);
            frm.format (classMethod);
            // 3. Для Markable
            if (null != markMode && markMode!=MarkModeEnum.NONE) {
                String classMarkable = "    @Transient\n    @Override\n";
                // Each override returns a key getter's value, so the key columns must map to Long
                // for MRK_ID and MRK_ID2 and to String for MRK_U, or the generated source will not
                // compile.
                switch (markMode) {
                case MRK_ID: classMarkable += "    public Long getMarkLongID() {\n";
                classMarkable += "        return get" + listPK.get(0).toUpperCase() + "();\n";
                classMarkable += "    }\n";
                break;
                case MRK_ID2: classMarkable += "    public Long getMarkLongID1() {\n";
                classMarkable += "        return get" + listPK.get(0).toUpperCase() + "();\n";
                classMarkable += "    }\n";
                classMarkable += "    @Transient\n    @Override\n";
                classMarkable += "    public Long getMarkLongID2() {\n";
                classMarkable += "        return get" + listPK.get(1).toUpperCase() + "();\n";
                classMarkable += "    }\n";
                break;
                case MRK_U: classMarkable += "    public String getMarkStringID() {\n";
                classMarkable += "        return get" + listPK.get(0).toUpperCase() + "();\n";
                classMarkable += "    }\n";
                break;
                case MRK: classMarkable += "    public String getMarkRowID() {\n";
                classMarkable += "        return getROWID();\n";
                classMarkable += "    }\n";
                break;
                }
                // Every non-null mode other than NONE also gets an isMark override that only
                // delegates to the base class.
                classMarkable += "    @Override\n    public boolean isMark() {\n        return super.isMark();\n    }\n";
                frm.format(classMarkable);
            }
            // EndOfClass
            frm.format("}");
        }
        catch (Throwable ex) {
            JInvErrorService.handleException(null, ex);
        }
        
    }
    
    /**
     * Matches exact fully qualified names: both Date classes give Date, the driver Blob type gives
     * Blob and the ROWID type gives String, so ROWID columns become String fields; any other name,
     * and null, throws.
     */
    protected String getShortClsName (String clsFullName) {
        if      (clsFullName.compareTo ("java.lang.String") == 0)
            return "String";
        else if (clsFullName.compareTo ("java.lang.Long") == 0)
            return "Long";
        else if (clsFullName.compareTo ("java.lang.Integer") == 0)
            return "Integer";
        else if (clsFullName.compareTo ("java.lang.Short") == 0)
            return "Short";
        else if (clsFullName.compareTo (Boolean.class.getName ()) == 0)
            return "Boolean";
        else if (clsFullName.compareTo ("java.math.BigDecimal") == 0)
            return "BigDecimal";
        else if (clsFullName.compareTo ("java.sql.Date") == 0)
            return "Date";
        else if (clsFullName.compareTo ("java.time.LocalDate") == 0)
            return "LocalDate";
        else if (clsFullName.compareTo ("java.util.Date") == 0)
            return "Date";
        else if (clsFullName.compareTo ("java.time.LocalDateTime") == 0)
            return "LocalDateTime";
        else if (clsFullName.compareTo ("java.sql.Timestamp") == 0)
            return "Timestamp";
        else if (clsFullName.compareTo ("java.sql.Time") == 0)
            return "Time";
        else if (clsFullName.compareTo ("java.sql.Blob") == 0)
            return "Blob";
        else if (clsFullName.compareTo ("java.sql.Clob") == 0)
            return "Clob";
        else if (clsFullName.compareTo ("oracle.jdbc.OracleBlob") == 0)
            return "Blob";
        else if (clsFullName.compareTo ("oracle.sql.ROWID") == 0)
            return "String";//ROWID
        else
            throw new RuntimeException ("Неизвестный тип");
    }
    
}
