/*
 * Holds one release's description, version text and publish date, and is serializable for passing
 * around.
 */
package com.jd.jdtool.data;

import java.io.Serializable;
import java.util.Date;

public class VersionInfo implements Serializable {

    //新版本版本信息实体类
    public String description;
    public String version;
    public Date publishDate;

}
