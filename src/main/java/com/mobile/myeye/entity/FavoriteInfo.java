/*
 * Stores one favourite channel as a row of the FavoriteInfo table through ActiveAndroid, with its
 * group kept as a reference column. The fields are public, so the library and callers read and
 * write them directly.
 */
package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/** One channel of a favourite group: the device (serial, port, user, password) and its channel. */
@Table(name = "FavoriteInfo")
public class FavoriteInfo extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The group it belongs to. */
	@Column(name = "Favori")
	public Favori favori;
	/** The channel. */
	@Column(name = "Pass")
	public int pass;
	@Column(name = "Sn")
	public String sn;
	@Column(name = "Port")
	public int port;
	@Column(name = "UserName")
	public String username;
	@Column(name = "Password")
	public String password;

	/**
	 * ActiveAndroid builds instances through this no-argument constructor when it loads rows.
	 */
	public FavoriteInfo() {
		super();
	}
}
