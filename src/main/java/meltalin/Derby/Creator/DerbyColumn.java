package meltalin.Derby.Creator;

/**
 * A column of a DerbyTable. The type is kept as Derby reports it back, so INT becomes INTEGER.
 */
public class DerbyColumn
{
    String name = null;
    String type = null;
    int length = 0;
    boolean nullable = true;
    boolean primaryKey = false;

    public DerbyColumn(String name, String type, int length, boolean nullable, boolean primaryKey)
    {
        this.name = name;
        // INT is stored as INTEGER so a declared column compares equal to the type Derby reports
        // back.
        this.type = type.equalsIgnoreCase("INT") ? "INTEGER" : type.toUpperCase();
        this.length = length;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public int getLength()
    {
        return length;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    /** The type with its length for VARCHAR only; Derby reports its own sizes for the other types. */
    public String getTypeDeclaration()
    {
        // Only VARCHAR carries its length, for example VARCHAR(50).
        return type.equals("VARCHAR") ? type + "(" + length + ")" : type;
    }

    public boolean isEqual(DerbyColumn c)
    {
        // The name is compared ignoring case, because Derby reports unquoted names upper case. The
        // primary key flag is not compared.
        return name.equalsIgnoreCase(c.name) && getTypeDeclaration().equals(c.getTypeDeclaration())
            && nullable == c.nullable;
    }

    @Override
    public String toString()
    {
        String s = name + " " + getTypeDeclaration();
        if (!nullable)
            s += " NOT NULL";
        // Every primary key column becomes an identity column, so it needs an integer type.
        if (primaryKey)
            s += " GENERATED ALWAYS AS IDENTITY PRIMARY KEY";
        return s;
    }
}
