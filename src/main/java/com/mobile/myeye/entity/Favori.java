/*
 * Stores a user's named favourites group as an ActiveAndroid row in table Favori. Groups are
 * loaded by row id or by user id, and their FavoriteInfo entries are queried on demand through
 * FavoriteInfo's column named Favori.
 */
package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "Favori")
public class Favori extends Model implements Serializable{
	
	private static final long serialVersionUID = -4805735819491250907L;
	
	@Column(name = "UserId")
	public int userId;
	@Column(name = "Name")
	public String name;
	public List<FavoriteInfo> items;
	
	public Favori(){
		super();
	}
	
	public Favori(int userId, String name){
		this.userId = userId;
		this.name = name;
	}
	
	/**
	 * Runs a query for FavoriteInfo rows whose Favori column holds this row's id.
	 */
	public List<FavoriteInfo> favoriteInfos(){
		return getMany(FavoriteInfo.class, "Favori");
	}
	
	public static Favori findById(long FavoriId){
		return Favori.load(Favori.class, FavoriId);
	}
	
	public static List<Favori> all(int userId){
		return new Select()
					.from(Favori.class)
					.where(" UserId = ?", userId)
					.execute();
	}

}
