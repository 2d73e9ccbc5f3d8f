/*
 * Holds a table's columns, foreign keys and index statements in lists that callers fill.
 * DerbyFactory.existingTables builds one per database table from metadata.
 */
package meltalin.Derby.Creator;

import java.util.ArrayList;
import java.util.StringJoiner;

/**
 * A table with its columns, foreign keys and index statements; toString() is its create table
 * statement.
 */
public class DerbyTable
{
    String name = null;
    ArrayList<DerbyColumn> columns = new ArrayList<DerbyColumn>();
    ArrayList<DerbyForeignKey> foreignKeys = new ArrayList<DerbyForeignKey>();
    ArrayList<String> indexes = new ArrayList<String>();

    public DerbyTable(String name)
    {
        this.name = name;
    }

    public void add(DerbyColumn column)
    {
        columns.add(column);
    }

    public void add(DerbyForeignKey foreignKey)
    {
        foreignKeys.add(foreignKey);
    }

    public ArrayList<DerbyColumn> columns()
    {
        return columns;
    }

    public ArrayList<DerbyForeignKey> foreignKeys()
    {
        return foreignKeys;
    }

    /**
     * The list itself is returned, so callers add index statements to it directly.
     */
    public ArrayList<String> indexes()
    {
        return indexes;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // Only the columns go into the statement; foreign keys and indexes are not written here.
        // For example, columns a and b give "create table T (a ..., b ...)".
        StringJoiner s = new StringJoiner(", ", "create table " + name + " (", ")");
        for (DerbyColumn column : columns)
            s.add(column.toString());
        return s.toString();
    }
}
