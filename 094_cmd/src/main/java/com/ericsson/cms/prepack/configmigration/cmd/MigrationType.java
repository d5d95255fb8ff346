package com.ericsson.cms.prepack.configmigration.cmd;

/**
 * The configuration File Migration Type.
 */
public enum MigrationType {

    /**
     * hasOutput marks the types whose step needs an output path, such as MERGE for -o.
     */
    MIGRATION(false), MERGE(true), FILEMOVE(true);

    private boolean hasOutput;

    private MigrationType(boolean hasOutput) {
        this.hasOutput = hasOutput;
    }

    /**
     * Determine the Migration type by the string value.
     * 
     * @param migrationType string value to indicate the migration type.
     * @return Migration type from the enum.<br>null if the input is invalid.
     */
    public static MigrationType determineMigrationType(String migrationType) {
        // Matching is exact and case-sensitive against the constant names, so "merge" and null
        // both give null.
        for (MigrationType type : MigrationType.values()) {
            if (type.name().equals(migrationType)) {
                return type;
            }
        }
        return null;
    }


    /**
     * Lists the constants in declaration order, for example "MIGRATION, MERGE, FILEMOVE".
     */
    public static String printAllAvailableMigrationType() {
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (MigrationType type : MigrationType.values()) {
            builder.append(separator).append(type.name());
            separator = ", ";
        }
        return builder.toString();
    }


    public boolean isHasOutput() {
        return hasOutput;
    }


    /**
     * This changes the flag on the shared enum constant for the whole JVM, not for one step.
     */
    public void setHasOutput(boolean hasOutput) {
        this.hasOutput = hasOutput;
    }


}
