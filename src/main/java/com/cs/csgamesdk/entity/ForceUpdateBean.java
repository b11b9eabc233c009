/*
 * Carries a server's forced-update decision: three int flags read as booleans, the package and
 * popup image URLs, and target package and version details with two login-check flags. The
 * five-argument constructor and noForce fill the flags and URLs. In this class the remaining
 * fields are set only by their setters.
 */
package com.cs.csgamesdk.entity;

/**
 * 强制更新实体，包含更新地址
 */
public class ForceUpdateBean {
    /**
     * 是否需要进行强制更新
     */
    private int need_force;

    /**
     * 是否强制更新
     */
    private int is_force;

    /**
     * 是否打开外部浏览器
     */
    private int is_browser;

    /**
     * 更新的安装包地址
     */
    private String package_url;
    
    /**
     * 弹窗图片地址
     */
    private String popup_image_url;
    

    private String package_name;
    private String target_version;
    private String target_version_code;
    private int need_check_user_login;
    private int need_check_role_login;


    /**
     * Leaves every field at its default, so both URLs stay null here, unlike with the
     * five-argument constructor.
     */
    public ForceUpdateBean() {
    }

    public ForceUpdateBean(int need_force, int is_force, int is_browser, String package_url, String popup_image_url) {
        this.need_force = need_force;
        this.is_force = is_force;
        this.is_browser = is_browser;
        // Null URLs become empty strings, so getPackage_url and getPopup_image_url never return
        // null for objects built this way.
        this.package_url = null != package_url ? package_url : "";
        this.popup_image_url = null != popup_image_url ? popup_image_url : "";
    }

    /**
     * 不需要强制更新的极简实例
     *
     * @return ForceUpdateBean
     */
    public static ForceUpdateBean noForce() {
        return new ForceUpdateBean(0, 0, 0, "", "");
    }

    /**
     * Only the exact value 1 counts as true, so 0, 2 and -1 all read as false; isForce and
     * openInBrowser follow the same rule.
     */
    public boolean shouldNeedForce() {
        return need_force == 1;
    }

    public boolean isForce() {
        return is_force == 1;
    }

    public boolean openInBrowser() {
        return is_browser == 1;
    }

    public String getPackage_url() {
        return package_url;
    }
    
    
    public String getPopup_image_url() {
		return popup_image_url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getTarget_version() {
		return target_version;
	}

	public void setTarget_version(String target_version) {
		this.target_version = target_version;
	}

	public String getTarget_version_code() {
		return target_version_code;
	}

	public void setTarget_version_code(String target_version_code) {
		this.target_version_code = target_version_code;
	}

	/**
	 * Unlike the flags above, the two login-check values are returned as raw ints with no
	 * comparison to 1.
	 */
	public int getNeed_check_user_login() {
		return need_check_user_login;
	}

	public void setNeed_check_user_login(int need_check_user_login) {
		this.need_check_user_login = need_check_user_login;
	}

	public int getNeed_check_role_login() {
		return need_check_role_login;
	}

	public void setNeed_check_role_login(int need_check_role_login) {
		this.need_check_role_login = need_check_role_login;
	}

}
