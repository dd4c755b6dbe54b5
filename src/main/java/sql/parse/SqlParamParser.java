/*
 * Turns SQL written with named parameters, a colon followed by a name up to the nearest entry of
 * DELIMITERS, into JDBC-style '?' placeholders. bindNamed replaces every such name and returns the
 * SQL joined with its type#value pairs. parseSql scans for quoted strings, block comments and line
 * comments, drops the comments and keeps strings verbatim. It hands only the text between them to
 * replaceArguments, which replaces the names that ParamSource knows and records them in order.
 * getSql, getArguments and getArgumentCount then read that result, which each parseSql call
 * overwrites; stripComments runs the same scan without replacement, and getValue turns a string
 * into a typed object.
 */
package sql.parse;

import form.ParamSource;

import text.StringUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

public class SqlParamParser implements ExportCallback{

    /**
     * Null until parseSql or replaceArguments runs; holds one trimmed name per replaced
     * placeholder, in text order, so a name used twice appears twice.
     */
    private Vector arguments = null;//查询参数数组
    private String parsedSql = "";//查询参数数组转换而成的SQL

    /**
     * The type#value pairs collected by bindNamed; reset at the start of each call.
     */
    private String boundParams = "";

    public SqlParamParser()
    {

    }

    /**
     * 将Sql语句中的命名参数(Sql中写法为 :ATTRNAME)
     * 替换成"? " 然后将对应的参数名称和值罗列出来(各项用#分隔)
     * 返回的字符串格式形如 [Sql语句]#[参数1]#[参数1的值]#[参数2]#[参数2的值]#...
     */
    public final String bindNamed(String sql,
                                  ParamSource params)
    {

        // Every colon counts as a parameter start, with no tracking of quotes or comments, and
        // each name is replaced whether or not params lists it.
        boundParams = "";

            int pos = -1;
            String arg;

            while (true)
            {
               // After a replacement pos still holds the colon index, which is now the '?', so the
               // search resumes just after the placeholder.
               pos = StringUtil.indexOf(sql, ":", pos + 1);
                if(pos != -1){
                    int colonPos = pos;
                    // Starting at sql.length() makes a name with no delimiter after it run to the
                    // end of the string. nameEnd is never -1, so the ternary always takes the
                    // minimum.
                    int nameEnd = sql.length();
                    int delimiterPos= 0;
                    for (int i1 = 0; i1 < DELIMITERS.length; i1++) {

                        if ((delimiterPos = sql.indexOf(DELIMITERS[i1], colonPos + 1)) !=
                            -1) {
                            nameEnd = (nameEnd == -1 ? delimiterPos : Math.min(delimiterPos, nameEnd));
                        }
                    }
                    arg = sql.substring(colonPos+1,nameEnd);
                    if(arg.trim().equals(""))
            {
                        // A blank name leaves the colon in place, and the next search starts two
                        // characters past it.
                        pos = pos+1;
                continue;
            }

            String vtype = params.getType(arg.trim());
            String vvalue = params.getValue(arg.trim());
            // The placeholder carries a trailing space, unlike the bare '?' of replaceArguments,
            // and the pairs are appended in the order the names appear.
            sql = sql.substring(0,colonPos)+"?"+" "+sql.substring(nameEnd,sql.length());
            boundParams = boundParams+vtype+"#"+vvalue+"#";

            }
            else
                break;
        }

        // For select * from t where id=:ID with no delimiter after the name, type NUMBER and value
        // 5, the result is select * from t where id=? #NUMBER#5#; SQL with no colon comes back
        // followed by a lone #.
        sql = sql+"#"+boundParams;

        return sql;
    }

    /**
     * Null before the first parseSql call; getArgumentCount reports 0 in that case.
     */
    public final Vector getArguments(){
        return arguments;
    }

    public final String getSql(){
        return parsedSql;
    }

    public final int getArgumentCount(){
        if(arguments==null)return 0;
        else return arguments.size();
    }

    /**
     * 将sql中属于argumentNames的命名参数替换成"?"，参数名依次加入参数向量
     */
    private String replaceArguments(Vector argumentNames,String sql)
    {
        // parseSql installs a fresh vector before it calls this, so the names from all of its
        // segments collect in one vector, in order.
        if(this.arguments==null)this.arguments = new Vector();
        int pos = -1;
        String arg;

        while (true)
        {


        pos = sql.indexOf(":",pos+1);
                if(pos != -1){
                    int colonPos = pos;
                    // 0 means no delimiter was found. A real match is at least colonPos + 1, so it
                    // can never be 0.
                    int nameEnd = 0;
                    int delimiterPos= 0;
                    for (int i1 = 0; i1 < DELIMITERS.length; i1++) {

                        if ((delimiterPos = sql.indexOf(DELIMITERS[i1], colonPos + 1)) !=
                            -1) {
                            nameEnd = (nameEnd == 0 ? delimiterPos : Math.min(delimiterPos, nameEnd));
                        }
                    }
                    if(nameEnd==0)
                        arg = sql.substring(colonPos+1);
                    else
                        arg = sql.substring(colonPos+1,nameEnd);
                    if(arg.trim().equals(""))
            {
                        pos = pos+1;
                continue;
            }
            else
            {
                // Names that params does not list stay in the SQL as written, and the search
                // continues two characters past the colon.
                if (!argumentNames.contains(arg.trim()))
                {
                    pos = pos + 1;
                    continue;
                }
                    // Each replaced occurrence is added, so the order of the vector matches the
                    // order of the '?' marks.
                    this.arguments.add(arg.trim());
            }
            // With no delimiter the name runs to the end, so everything after the colon becomes a
            // single '?' and the next search finds nothing.
            if(nameEnd==0)
                sql = sql.substring(0,colonPos)+"?";
            else
            {
                sql = sql.substring(0,colonPos)+"?"+sql.substring(nameEnd);
                // pos is the '?', so the next search begins at the delimiter after it and finds a
                // name that follows a single delimiter.
                pos = colonPos;
            }


                }
                else
                    break;
        }

        return sql;
    }

    /**
     *
     * 将Sql语句中字符串和注释以外的命名参数(属于params提供的参数名称的)替换成"?"
     * 参数名依次保存在参数向量中，注释被去掉
     * 替换后的Sql可以通过getSql获得，所有参数构成的数组可以通过getArguments获得
     * @param sql String
     * @return 块注释没有结束时返回false
     */
    public final boolean parseSql(String sql,
                                  ParamSource params)
    {

        // Both results are reset first, so a failed parse leaves no stale SQL from an earlier
        // call.
        parsedSql = "";
        arguments = new Vector();

        // A null params throws here, outside the try; a null name list fails inside it once a
        // non-blank name is checked.
        Vector argumentNames = params.getNames();

        int start = 0;
        boolean bString = false;
        boolean bLongComment = false;
        boolean bShortComment = false;

        int i;
        int pos1, pos2, pos3;
        int type = 0;
        StringBuffer b = new StringBuffer();

        try
        {
            while (true)
            {
                if (!bString && !bLongComment && !bShortComment)
                {
                    pos1= sql.indexOf("'", start);
                    pos2 = sql.indexOf("/*", start);
                    pos3 = sql.indexOf("--", start);

                    i = -1;
                    if (pos1 > -1)
                    {
                        i = pos1;
                        type = 1;
                        bString = true;
                    }
                    if (pos2 > -1 && (i < 0 || pos2 <i))
                    {
                        i = pos2;
                        type = 2;
                        bLongComment = true;
                        bString = false;
                    }
                    if (pos3 > -1 && (i < 0 || pos3 <i))
                    {
                        i = pos3;
                        type = 2;
                        bString = false;
                        bLongComment = false;
                        bShortComment = true;
                    }

                    if (bString || bLongComment || bShortComment)
                    {
                        String arg;

                        // A string segment keeps its opening quote and type 1 skips just that
                        // character; for a comment the marker is left out and type 2 skips both of
                        // its characters.
                        if (bString)
                        {
                            arg = sql.substring(start, i + 1);
                        }
                        else
                            arg = sql.substring(start, i);
                        // Only text outside strings and comments goes through replaceArguments, so
                        // a :NAME inside a closed string or a comment is not replaced.
                        b.append(replaceArguments(argumentNames, arg));

                        start = i + type;

                    }
                    else
                        break;
                }
                else if (bString)
                {
                    // The closing quote is copied too. A doubled quote, as in 'it''s', closes the
                    // string and at once opens a new one at the second quote, so the text still
                    // comes out unchanged.
                    i = sql.indexOf("'", start);
                    if (i >= 0)
                    {
                        b.append(sql.substring(start, i + 1));
                        bString = false;
                        start = i + 1;
                    }
                    else
                        break;
                }
                else if (bLongComment)
                {

                    // Block comment text is dropped entirely, markers included.
                    i = sql.indexOf("*/", start);
                    if (i >= 0)
                    {
                        start = i + 2;
                        bLongComment = false;
                    }
                    else
                        break;
                }
                else if (bShortComment)
                {

                    // The comment text is dropped but its newline is kept, so the following lines
                    // stay separate; a line comment with no newline drops everything to the end.
                    i = sql.indexOf("\n", start);
                    if (i >= 0)
                    {
                        b.append("\n");
                        start = i + 1;
                        bShortComment = false;
                    }
                    else
                        break;
                }

            }

            // An unclosed block comment returns false before parsedSql is set, so getSql gives an
            // empty string while arguments keeps any names found before it.
            if (bLongComment)
                return false;

            // After an unclosed quote, the rest of the text from just past that quote still goes
            // through replaceArguments.
            if (start > -1 && !bShortComment && !bLongComment)
            {
                b.append(replaceArguments(argumentNames, sql.substring(start)));

            }

        }
        catch (Exception ex)
        {
            // Errors, including a null sql, are logged, and the method goes on to store what was
            // built and return true.
            Log.error("MatchArgument : " + ex.getMessage());
        }

        parsedSql = b.toString();

        return true;
    }

    public final Object getValue(String dataType, String value)
    {


        try
        {

            // Type names match without regard to case. NUMBER gives a Double, so "12.5" yields
            // 12.5 and "abc" falls through to the defaults below. DATE and DATETIME use the
            // formats that java.sql.Date and Timestamp parse.
            if (dataType.equalsIgnoreCase("STRING"))
            {
                return value;
            }

            if (dataType.equalsIgnoreCase("NUMBER"))
            {
                return new Double(value);
            }

            if (dataType.equalsIgnoreCase("DATE"))
            {
                return Date.valueOf(value);
            }

            if (dataType.equalsIgnoreCase("DATETIME"))
            {
                return Timestamp.valueOf(value);
            }

        }
        catch (Exception e)
        {

            // For the three parsed types, any failure, a null value included, yields a fixed
            // default: 0.0, 1900-01-01, or 1900-01-01 00:00:00.0. A null dataType fails again
            // here, and its NullPointerException leaves the method.
            if (dataType.equalsIgnoreCase("STRING"))
            {
                return value;
            }

            if (dataType.equalsIgnoreCase("NUMBER"))
            {
                return new Double("0");

            }

            if (dataType.equalsIgnoreCase("DATE"))
            {

                return Date.valueOf("1900-01-01");

            }

            if (dataType.equalsIgnoreCase("DATETIME"))
            {
                return Timestamp.valueOf("1900-01-01 00:00:00.0");

            }

        }

        // An unrecognized type returns the string unchanged.
        return value;
    }

    public final String stripComments(String sql)
    {
        int start = 0;
        boolean bString = false;
        boolean bLongComment = false;
        boolean bShortComment = false;

        int i;
        int pos1, pos2, pos3;
        int type = 0;
        StringBuffer b = new StringBuffer();

        try
        {
            while (true)
            {
                if (!bString && !bLongComment && !bShortComment)
                {
                    pos1 = sql.indexOf("'", start);
                    pos2 = sql.indexOf("/*", start);
                    // hints (/*+ ... */) are kept; a comment after a hint is still found
                    while (pos2 >= 0 && sql.startsWith("/*+", pos2))
                    {
                        // An unclosed hint stops the block-comment search, leaving its text and
                        // everything after it to the quote and -- checks.
                        int hintEnd = sql.indexOf("*/", pos2 + 3);
                        pos2 = hintEnd < 0 ? -1 : sql.indexOf("/*", hintEnd + 2);
                    }
                    pos3 = sql.indexOf("--", start);

                    i = -1;
                    if (pos1 > -1)
                    {
                        i = pos1;
                        type = 1;
                        bString = true;
                    }
                    if (pos2 > -1 && (i < 0 || pos2 < i))
                    {
                        i = pos2;
                        type = 2;
                        bLongComment = true;
                        bString = false;
                    }
                    if (pos3 > -1 && (i < 0 || pos3 < i))
                    {
                        i = pos3;
                        type = 2;
                        bString = false;
                        bLongComment = false;
                        bShortComment = true;
                    }

                    if (bString || bLongComment || bShortComment)
                    {
                        String arg;

                        if (bString)
                        {
                            arg = sql.substring(start, i + 1);
                        }
                        else
                            arg = sql.substring(start, i);
                        b.append(arg);

                        start = i + type;

                    }
                    else
                        break;
                }
                else if (bString)
                {
                    i = sql.indexOf("'", start);
                    if (i >= 0)
                    {
                        b.append(sql.substring(start, i + 1));
                        bString = false;
                        start = i + 1;
                    }
                    else
                        break;
                }
                else if (bLongComment)
                {

                    i = sql.indexOf("*/", start);
                    if (i >= 0)
                    {
                        start = i + 2;
                        bLongComment = false;
                    }
                    else
                        break;
                }
                else if (bShortComment)
                {

                    i = sql.indexOf("\n", start);
                    if (i >= 0)
                    {
                        b.append("\n");
                        start = i + 1;
                        bShortComment = false;
                    }
                    else
                        break;
                }

            }

            // An unclosed block comment returns the input unchanged, comments and all, where
            // parseSql would report false.
            if (bLongComment)
                return sql;

            if (start > -1 && !bShortComment && !bLongComment)
            {
                b.append(sql.substring(start));

            }

        }
        catch (Exception ex)
        {
            // On an error, such as a null sql, the message is printed and the text built so far is
            // returned.
            System.out.println("MatchArgument.getNoCommentSql : " +
                               ex.getMessage());
        }

        return b.toString();
    }

}
