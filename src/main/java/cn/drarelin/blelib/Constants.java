package cn.drarelin.blelib;

/**
 * This class will set the constants in whole lib
 */
public class Constants {
    /**
     * Set becon notify  profile service uuid
     */
    public static String READ_SERVICE_UUID = "";
    /**
     * Set becon write profile service uuid
     */
    public static String WRITE_SERVICE_UUID = "";

    /**
     * Set becon notify characteristic uuid
     */
    public static String READ_CHARACTER = "";
    /**
     * Set becon write charactristic uuid
     */
    public static String WRITE_CHARACTER = "";
}
