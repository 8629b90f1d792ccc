/*
 * Declares lookups of typed configuration values by section and key, each taking a default value,
 * plus a reload.
 */
package com.valnetec.analyse.api;

public interface ConfigReader {

    public String getString(String section, String key, String defaultValue);

    public boolean getBoolean(String section, String key, boolean defaultValue);

    public int getInt(String section, String key, int defaultValue);

    public void reload();

}
