/*
 * Wraps one JDBC connection to an embedded Derby database. getDefault creates it lazily: it
 * connects, lets DerbyDBCreator check the schema, and loads the init script only while dbuser has
 * no rows. The row classes then query through select and executeUpdate, whose ? parameters are
 * bound by prepare. Setup failures are only printed, so getDefault still returns the factory,
 * perhaps without a connection. select and executeUpdate report SQL errors by printing and
 * returning null or -1. The metadata methods and script statements throw RuntimeException instead.
 */
package meltalin.Derby;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import meltalin.Main;
import meltalin.Derby.Creator.DerbyColumn;
import meltalin.Derby.Creator.DerbyDBCreator;
import meltalin.Derby.Creator.DerbyTable;

/**
 * The embedded Derby database. getDefault() gives the program's one connection; on its first call
 * the schema is checked and, while dbuser is empty, res/init.sql is loaded.
 */
public class DerbyFactory
{
    static DerbyFactory factory = null;

    Connection connection = null;

    public static DerbyFactory getDefault()
    {
        if (factory == null)
        {
            // The field is assigned before connecting, so any getDefault call made during setup
            // returns this object instead of starting over. It also means a failed setup is never
            // retried.
            factory = new DerbyFactory();
            try
            {
                factory.connect();
                new DerbyDBCreator(factory).check();
                // An empty dbuser marks a fresh database. If the query fails, select's null throws
                // NullPointerException, which the catch below takes, and the script is skipped.
                if (factory.select("select DBUserID from dbuser").size() == 0)
                    factory.runScript("/res/init.sql");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return factory;
    }

    public void connect() throws Exception
    {
        String db = "db";
        // Outside Eclipse the folder name is prefixed with Main.DATA_PATH. create=true makes Derby
        // create the database when it is absent.
        if (!Main.isEclipse)
            db = Main.DATA_PATH + db;
        connection = DriverManager.getConnection("jdbc:derby:" + db + ";create=true");
    }

    /**
     * Closes only this connection; the Derby engine keeps running.
     */
    public void close()
    {
        try
        {
            connection.close();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection, then shuts down the whole Derby engine through the URL without a
     * database name.
     */
    public void shutDownXXX()
    {
        close();
        try
        {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e)
        {
            // Derby reports a successful shutdown as an exception too.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Compares ignoring case because Derby stores unquoted names in upper case, so "dbuser"
     * matches DBUSER.
     */
    public boolean checkExists(String table)
    {
        for (String name : tableNames())
            if (name.equalsIgnoreCase(table))
                return true;
        return false;
    }

    public ArrayList<String> tableNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        // Only type TABLE is listed, which leaves out views and system tables; the null patterns
        // include every schema.
        try (ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" }))
        {
            while (rs.next())
                names.add(rs.getString("TABLE_NAME"));
        } catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        return names;
    }

    /** The tables of the database with their columns as Derby reports them. */
    public ArrayList<DerbyTable> existingTables()
    {
        ArrayList<DerbyTable> tables = new ArrayList<DerbyTable>();
        try
        {
            DatabaseMetaData md = connection.getMetaData();
            for (String name : tableNames())
            {
                DerbyTable table = new DerbyTable(name);
                // Primary-key columns are collected first, so each column can be flagged as it is
                // read.
                ArrayList<String> keys = new ArrayList<String>();
                try (ResultSet rs = md.getPrimaryKeys(null, null, name))
                {
                    while (rs.next())
                        keys.add(rs.getString("COLUMN_NAME"));
                }
                try (ResultSet rs = md.getColumns(null, null, name, null))
                {
                    while (rs.next())
                        table.add(new DerbyColumn(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"),
                            rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable, keys.contains(rs.getString("COLUMN_NAME"))));
                }
                tables.add(table);
            }
        } catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
        return tables;
    }

    public void executeStatement(String sql)
    {
        try (Statement st = connection.createStatement())
        {
            st.execute(sql);
        } catch (SQLException e)
        {
            // The SQL is kept as the message, so a failing script statement can be found.
            throw new RuntimeException(sql, e);
        }
    }

    public int executeUpdate(String sql, Object... params)
    {
        try (PreparedStatement ps = prepare(sql, params))
        {
            return ps.executeUpdate();
        } catch (SQLException e)
        {
            // Errors are printed and become -1, which no real row count can be.
            System.out.println("executeUpdate: " + sql + ": " + e.getMessage());
            return -1;
        }
    }

    /** The first column of the first row as a time in ms, 0 when there is none. */
    public long getSelectTime(String sql)
    {
        ArrayList<Object[]> rows = select(sql);
        // This covers a failed query (null), no rows and a SQL NULL. The first cell must be a
        // java.util.Date such as Timestamp, otherwise the cast throws.
        if (rows == null || rows.size() == 0 || rows.get(0)[0] == null)
            return 0;
        return ((Date) rows.get(0)[0]).getTime();
    }

    /** One Object[] per row, the columns in select order, BLOB cells as byte[]; null on failure. */
    public ArrayList<Object[]> select(String sql, Object... params)
    {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery())
        {
            ArrayList<Object[]> rows = new ArrayList<Object[]>();
            // BLOB columns are read as byte[], because getObject would give a java.sql.Blob
            // instead.
            int count = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++)
                    if (rs.getMetaData().getColumnType(i + 1) == Types.BLOB)
                        row[i] = rs.getBytes(i + 1);
                    else
                        row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
            return rows;
        } catch (SQLException e)
        {
            System.out.println("select: " + sql + ": " + e.getMessage());
            // Returns null rather than an empty list, so callers that loop over the result must
            // check for it.
            return null;
        }
    }

    PreparedStatement prepare(String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        // JDBC parameters count from 1. A java.util.Date is bound as a Timestamp so that both date
        // and time are kept; other values go through setObject.
        for (int i = 0; i < params.length; i++)
            if (params[i] instanceof Date)
                ps.setTimestamp(i + 1, new Timestamp(((Date) params[i]).getTime()));
            else
                ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** Runs the statements of a script on the classpath; they end in ';', lines starting with -- are comments. */
    void runScript(String resource) throws Exception
    {
        String text;
        try (InputStream in = getClass().getResourceAsStream(resource))
        {
            // A missing resource gives a null stream, which throws NullPointerException here.
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?m) makes ^ and $ match at each line, so only lines that begin with -- are blanked. The
        // text is then cut at every ';', even one inside a string literal, so 'a;b' would split
        // into two statements.
        for (String stmnt : text.replaceAll("(?m)^--.*$", "").split(";"))
            if (stmnt.trim().length() > 0)
                executeStatement(stmnt);
    }
}
