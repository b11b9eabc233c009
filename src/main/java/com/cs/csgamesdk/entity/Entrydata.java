/*
 * Holds a game role's report data (identity, level, VIP, power, payment totals, server and
 * creation time) together with a caller-supplied signature, timestamp and sign mode, as a
 * Serializable value. Four text fields, role_id, role_name, serviceId and server_name, pass
 * through CommonUtil.encodeValue when the constructor or a setter stores them, and again when
 * their getters read them. All other fields are stored and returned exactly as given.
 */
package com.cs.csgamesdk.entity;

import com.cs.csgamesdk.util.CommonUtil;

import java.io.Serializable;

public class Entrydata implements Serializable {
    /**
     * The empty-string defaults are overwritten by the only constructor, which assigns every
     * field, so a null argument leaves null in any field it does not encode.
     */
    private String role_id = "";
    private String role_name = "";
    private String role_level = "";
    private String role_vip = "";
    private String role_power = "";
    private String role_first_money = "";
    private String role_total_money = "";
    private String serviceId = "";
    private String server_name = "";
    private String create_role_time = "";

    /**
     * The signature inputs are kept verbatim: neither the constructor nor these accessors encode
     * them, so they read back exactly as passed.
     */
    private String cp_sign = "";
    private String cp_timestamp = "";
    private String cp_sign_mode = "";

    /**
     * Arguments map one-to-one onto the fields in declaration order; only the role id, role name,
     * service id and server name are encoded here.
     */
    public Entrydata(String role_id, String role_name, String role_level, String role_vip, String role_power, String role_first_money, String role_total_money, String serviceId, String server_name, String create_role_time , String cp_sign , String cp_timestamp , String cp_sign_mode  ) {
        this.role_id = CommonUtil.encodeValue(role_id);
        this.role_name = CommonUtil.encodeValue(role_name);
        this.role_level = role_level;
        this.role_vip = role_vip;
        this.role_power = role_power;
        this.role_first_money = role_first_money;
        this.role_total_money = role_total_money;
        this.serviceId = CommonUtil.encodeValue(serviceId);
        this.server_name = CommonUtil.encodeValue(server_name);
        this.create_role_time = create_role_time;
        this.cp_sign = cp_sign;
        this.cp_timestamp = cp_timestamp;
        this.cp_sign_mode = cp_sign_mode;
    }

    public String getCp_sign() {
        return cp_sign;
    }

    public void setCp_sign(String cp_sign) {
        this.cp_sign = cp_sign;
    }

    public String getCp_timestamp() {
        return cp_timestamp;
    }

    public void setCp_timestamp(String cp_timestamp) {
        this.cp_timestamp = cp_timestamp;
    }

    public String getCp_sign_mode() {
        return cp_sign_mode;
    }

    public void setCp_sign_mode(String cp_sign_mode) {
        this.cp_sign_mode = cp_sign_mode;
    }

    /**
     * encodeValue runs again on the already-encoded stored value, so an id given to the
     * constructor and read here has been through encodeValue twice. The same holds for
     * getRole_name, getServiceId and getServer_name.
     */
    public String getRole_id() {
        return CommonUtil.encodeValue(role_id);
    }

    /**
     * Encodes on write, like the constructor, so the field holds the encoded form whichever path
     * set it.
     */
    public void setRole_id(String role_id) {
        this.role_id = CommonUtil.encodeValue(role_id);
    }

    public String getRole_name() {
        return CommonUtil.encodeValue(role_name);
    }

    public void setRole_name(String role_name) {
        this.role_name = CommonUtil.encodeValue(role_name);
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getRole_vip() {
        return role_vip;
    }

    public void setRole_vip(String role_vip) {
        this.role_vip = role_vip;
    }

    public String getRole_power() {
        return role_power;
    }

    public void setRole_power(String role_power) {
        this.role_power = role_power;
    }

    public String getRole_first_money() {
        return role_first_money;
    }

    public void setRole_first_money(String role_first_money) {
        this.role_first_money = role_first_money;
    }

    public String getRole_total_money() {
        return role_total_money;
    }

    public void setRole_total_money(String role_total_money) {
        this.role_total_money = role_total_money;
    }

    public String getServiceId() {
        return CommonUtil.encodeValue(serviceId);
    }

    public void setServiceId(String serviceId) {
        this.serviceId = CommonUtil.encodeValue(serviceId);
    }

    public String getServer_name() {
        return CommonUtil.encodeValue(server_name);
    }

    public void setServer_name(String server_name) {
        this.server_name = CommonUtil.encodeValue(server_name);
    }

    public String getCreate_role_time() {
        return create_role_time;
    }

    public void setCreate_role_time(String create_role_time) {
        this.create_role_time = create_role_time;
    }
}
