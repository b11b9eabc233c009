/*
 * Maps a login reply that fastjson parses: session and token values, user identity and
 * registration details, bound phone and id card, platform-coin balances and counts, and a status
 * and message. Each field has a plain getter and setter. sessionId takes its JSON key from an
 * annotation, and toString renders the fields on one line.
 */
package com.cs.csgamesdk.http.response;

import com.alibaba.fastjson.annotation.JSONField;

public class LoginResponse {

	/**
	 * age has no annotation, so it binds to the key age and stays 0 when the reply omits it.
	 */
	private int age;
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	/**
	 * The annotation binds the JSON key session_id to this camel-case field; the other fields rely
	 * on their own underscore names matching the reply's keys.
	 */
	@JSONField(name = "session_id")
	private String sessionId;
	private String username;
	private String user_id;
	private String status;
	private String msg;
	private String timestamp;
	private String token;
	/**
	 * 注册时间
	 */
	private String register_time;
	/**
	 * 注册渠道
	 */
	private String referer;
	/**
	 * 手机号
	 */
	private String bind_cellphone;
	/**	
	 * 身份证号
	 */
	private String id_card;
	
	/**	
	 * 一次性token
	 */
	private String jwt_token;
	
	
	public String getJwt_token() {
		return jwt_token;
	}

	public void setJwt_token(String jwt_token) {
		this.jwt_token = jwt_token;
	}

	public String getBind_cellphone() {
		return bind_cellphone;
	}

	public void setBind_cellphone(String bind_cellphone) {
		this.bind_cellphone = bind_cellphone;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * 1:该用户从未在该游戏在当前渠道注册过,0: 已注册过的用户
	 */
	private int is_register;
	/**
	 * 用户是否为游戏中的新用户
	 */
	private int is_newer;

	private String game_id;
	
	/**
	 * 上次登陆时间
	 */
	private String last_login_time;
	/**
	 * 用户平台币
	 */
	private String money;
	/**
	 * 用户平台币历史总充值
	 */
	private String total_money;
	/**
	 * 用户平台币历史总充值笔数
	 */
	private String pay_times;
	
	private boolean show_gm;

	private String phone;
	private String email;

	private String service_mark;
	
	/**
	 * re_active is set to 0 explicitly, the same as the int default, and stays 0 if the reply
	 * lacks the key.
	 */
	private int re_active = 0;
	
	/**
	 * Per its field note, is_register reads 1 for a user never registered in this game on the
	 * current channel and 0 for an existing user; the int is returned as received.
	 */
	public int getIs_register() {
		return is_register;
	}

	public void setIs_register(int is_register) {
		this.is_register = is_register;
	}

	public int getIs_newer() {
		return is_newer;
	}

	public void setIs_newer(int is_newer) {
		this.is_newer = is_newer;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	/**
	 * money, total_money and pay_times are strings, so callers must parse them before any
	 * arithmetic, and a missing key leaves them null.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getPay_times() {
		return pay_times;
	}

	public void setPay_times(String pay_times) {
		this.pay_times = pay_times;
	}

	/**
	 * show_gm is a primitive boolean, so an absent key reads as false.
	 */
	public boolean isShow_gm() {
		return show_gm;
	}

	public void setShow_gm(boolean show_gm) {
		this.show_gm = show_gm;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

    public String getService_mark() {
        return service_mark;
    }

    public void setService_mark(String service_mark) {
        this.service_mark = service_mark;
    }


	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getRe_active() {
		return re_active;
	}

	public void setRe_active(int re_active) {
		this.re_active = re_active;
	}

	@Override
	public String toString() {
		// Every field except re_active appears. String fields are quoted, so a null username
		// prints as username='null', while the ints and the boolean print bare, for example
		// age=18, show_gm=false.
		return "LoginResponse{" +
				"sessionId='" + sessionId + '\'' +
				", username='" + username + '\'' +
				", user_id='" + user_id + '\'' +
				", status='" + status + '\'' +
				", msg='" + msg + '\'' +
				", timestamp='" + timestamp + '\'' +
				", token='" + token + '\'' +
				", register_time='" + register_time + '\'' +
				", referer='" + referer + '\'' +
				", bind_cellphone='" + bind_cellphone + '\'' +
				", id_card='" + id_card + '\'' +
				", jwt_token='" + jwt_token + '\'' +
				", age=" + age +
				", is_register=" + is_register +
				", is_newer=" + is_newer +
				", game_id='" + game_id + '\'' +
				", last_login_time='" + last_login_time + '\'' +
				", money='" + money + '\'' +
				", total_money='" + total_money + '\'' +
				", pay_times='" + pay_times + '\'' +
				", show_gm=" + show_gm +
				", phone='" + phone + '\'' +
				", email='" + email + '\'' +
				", service_mark='" + service_mark + '\'' +
				'}';
	}
}
