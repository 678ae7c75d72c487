package com.quamelio.myapps.cache;

public class AppData {

    /**
     * Starts at 0. insertFavorites stores 0 as Integer.MAX_VALUE, so unranked apps sort last.
     */
    private int priority;
    // The package name of this application.
    private String packageName = "";
    private String appName = "";

    public AppData() {
        super();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @param appName the app name to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return the app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Two AppData are equal when they name the same package.
        return o instanceof AppData && packageName != null && packageName.equals(((AppData) o).packageName);
    }

    @Override
    public int hashCode() {
        // The package name string's hash, consistent with equals comparing package names.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return "AppData [appName=" + appName + ", packageName=" + packageName
                + ", priority=" + priority + "]";
    }

}
