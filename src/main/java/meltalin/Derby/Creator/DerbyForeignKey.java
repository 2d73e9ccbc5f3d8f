package meltalin.Derby.Creator;

/**
 * A foreign key to the ID column of referenceTable, added by DerbyDBCreator.check().
 */
public class DerbyForeignKey
{
    DerbyTable referenceTable = null;
    boolean cascade = false;

    /**
     * This holds only the referenced table; the referencing column is not kept here.
     */
    public DerbyForeignKey(DerbyTable referenceTable, boolean cascade)
    {
        this.referenceTable = referenceTable;
        this.cascade = cascade;
    }

    public DerbyTable getReferenceTable()
    {
        return referenceTable;
    }

    public boolean isCascade()
    {
        return cascade;
    }
}
