/*
 * Carries one wine's full record as a single mutable Serializable bean: identifiers, names,
 * prices, descriptive text, counters and a few boolean flags, plus nested beans for type, type
 * category, varietals, vintages, album images, decant history and a four-slot weight. Nearly every
 * value is a String, the only int being favorites_status and the flags being booleans, and no
 * accessor checks or converts anything. Several facts appear in more than one place, such as
 * type_id on the bean and inside WineType, or wine_price on the bean and in each Vintages entry,
 * and each copy is set on its own. All nested types are non-static inner classes, so each needs an
 * enclosing WineInfo to be created and carries it along when serialized.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

public class WineInfo implements Serializable {
	/**
	 * Fixed stream version; objects serialized under it fail to load if it changes.
	 */
	private static final long serialVersionUID = 1344753L;
	

	private String wine_year_id;
	
	private String wineryImage;
	
	//Tips描述
	private String tips;
	
	private String date;
	
	private String winery_id;
	
	/**
	 * The four is-prefixed flags default to false; their accessors drop the prefix
	 * (isRecommend()/setRecommend), so JavaBeans introspection names the property recommend, not
	 * isRecommend.
	 */
	private boolean isRecommend;
	
	private boolean isSearch;
	
	private boolean  isCustomSearch;
	
	private boolean isDecantBtn;
	
	private String address;
	
	/**
	 * Methods may use fields declared further down, as here with category_id; member order in this
	 * class has no effect on behaviour.
	 */
	public String getCategory_id() {
		return category_id;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	/**
	 * Independent of the category_id inside wine_type_category; setting one leaves the other
	 * unchanged.
	 */
	private String category_id;
	
	/**
	 * Starts at 0 for every new instance and keeps that value unless setFavorites_status is
	 * called.
	 */
	private int favorites_status = 0;
	
	/**
	 * Defaults to false; read through isData_from_cloud(), so bean introspection reports the
	 * property as data_from_cloud.
	 */
	private boolean data_from_cloud;
	/**
	 * These are stored as strings, not booleans, so any check must compare text and handle null.
	 */
	private String is_zan;
	private String is_coll;
	//评论次数
	private String comment_num;
	// 该酒点赞次数的总和
	private String zan_num;

	/**
	 * Duration is kept as text; callers doing arithmetic must parse it.
	 */
	private String duration;
	
	private String api_url;
	
	private String type;
	//评分
	private String ratings;
	public String getRatings() {
		return ratings;
	}
	public void setRatings(String ratings) {
		this.ratings = ratings;
	}
	/**
	 * Null until setWine_type_category is called; read category fields through it only after a
	 * null check.
	 */
	private WineTypeCategory wine_type_category ;
	
	private String country_id;
	
	private String address_id;
	
	/**
	 * List of Wine_Varietal entries; the separate grapes string below is not derived from it.
	 */
	private List<Wine_Varietal> wine_type_varietal ;
	
	private String wine_intro;
	
	private String grapes;
	
	/**
	 * type_id and type_name here are separate from the same-named fields in wine_type; setting one
	 * copy leaves the other as it was.
	 */
	private String type_id;
	
	private String type_name;
	
	public String getDuration() {
		return duration;
	}
	
	private String winery_name;
	
	public void setDuration(String duration) {
		this.duration = duration;
	}

	private String wine_id ;
	
	/**
	 * Returns the Weight object itself, so calls on it change this WineInfo's weight.
	 */
	public Weight getWeight() {
		return weight;
	}

	public void setWeight(Weight weight) {
		this.weight = weight;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private Weight weight;
	
	public WineTypeCategory getWine_type_category() {
		return wine_type_category;
	}

	public void setWine_type_category(WineTypeCategory wine_type_category) {
		this.wine_type_category = wine_type_category;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public List<Wine_Varietal> getWine_type_varietal() {
		return wine_type_varietal;
	}

	public void setWine_type_varietal(List<Wine_Varietal> wine_type_varietal) {
		this.wine_type_varietal = wine_type_varietal;
	}

	public String getGrapes() {
		return grapes;
	}

	public void setGrapes(String grapes) {
		this.grapes = grapes;
	}

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	/**
	 * wine_info and info are separate fields with separate accessors; neither is filled from the
	 * other.
	 */
	private String wine_info;
	
	private String color;
	
	private String blending;
	
	private WineType wine_type;
	
	public boolean isCustomSearch() {
		return isCustomSearch;
	}
	
	private String classification;
	
	//亩产
	private String average_yield;

	//酒精度
	
	private String alcohol;
	
	
	//工艺
	private String vinification;
	//品鉴
	private String tasting_notes;

	/**
	 * vintage and vintage_id belong to this object alone; the vintages list holds its own entries,
	 * each with vintage, vintage_id, wine_id, winery_id and wine_price.
	 */
	private String vintage;
	
	private String vintage_id;
	
	private String wine_name;
	
	private String country;
	
	/**
	 * Both lists stay null until their setters run; getters hand back the stored list, not a copy,
	 * so callers must check for null and edits through the result change this object.
	 */
	private List<Decant_History> decant_history;

	private List<Vintages> vintages;
	
	public List<Decant_History> getDecant_history() {
		return decant_history;
	}
	public String getAlcohol() {
		return alcohol;
	}
	public void setAlcohol(String alcohol) {
		this.alcohol = alcohol;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setDecant_history(List<Decant_History> decant_history) {
		this.decant_history = decant_history;
	}
	public List<Vintages> getVintages() {
		return vintages;
	}
	public void setVintages(List<Vintages> vintages) {
		this.vintages = vintages;
	}
	public String getWine_info() {
		return wine_info;
	}
	public void setWine_info(String wine_info) {
		this.wine_info = wine_info;
	}
	/**
	 * Free-form text; no fixed set of values is enforced here.
	 */
	private String flag;

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setCustomSearch(boolean isCustomSearch) {
		this.isCustomSearch = isCustomSearch;
	}
	public boolean isDecantBtn() {
		return isDecantBtn;
	}
	public void setDecantBtn(boolean isDecantBtn) {
		this.isDecantBtn = isDecantBtn;
	}
	public boolean isRecommend() {
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	public boolean isSearch() {
		return isSearch;
	}
	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	
	/**
	 * price and wine_price are two separate fields, and each Vintages entry also carries its own
	 * wine_price.
	 */
	private String price;
	
	private String info;
	
	private String appellation;
	
	/**
	 * This language_code belongs to the bean; WineType, WineTypeCategory and Wine_Varietal each
	 * hold their own.
	 */
	private String language_code;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Single image string, separate from image_id, label_img, wineryImage and the album list.
	 */
	private String image;
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Album entries use the inner Data type, which has image, img and thumnail fields.
	 */
	private List<Data> album;
	

	public String getWine_price() {
		return wine_price;
	}

	public void setWine_price(String wine_price) {
		this.wine_price = wine_price;
	}

	private String wine_price;
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getWine_id() {
		return wine_id;
	}

	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}

	public String getLanguage_code() {
		return language_code;
	}

	public void setLanguage_code(String language_code) {
		this.language_code = language_code;
	}

	public String getFood_pairings() {
		return food_pairings;
	}

	public void setFood_pairings(String food_pairings) {
		this.food_pairings = food_pairings;
	}

	/**
	 * Named in the plural here, while SearchDataDetail.Wine_detail uses food_pairing, so a
	 * name-based mapping treats them as different keys.
	 */
	private String food_pairings;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getWinery_id() {
		return winery_id;
	}

	public void setWinery_id(String winery_id) {
		this.winery_id = winery_id;
	}

	

	private String label_img;

	public String getLabel_img() {
		return label_img;
	}

	public void setLabel_img(String label_img) {
		this.label_img = label_img;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public List<Data> getAlbum() {
		return album;
	}

	public void setAlbum(List<Data> album) {
		this.album = album;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBlending() {
		return blending;
	}

	public void setBlending(String blending) {
		this.blending = blending;
	}

	public WineType getWine_type() {
		return wine_type;
	}

	public void setWine_type(WineType wine_type) {
		this.wine_type = wine_type;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public String getAverage_yield() {
		return average_yield;
	}

	public void setAverage_yield(String average_yield) {
		this.average_yield = average_yield;
	}

	public String getVinification() {
		return vinification;
	}

	public void setVinification(String vinification) {
		this.vinification = vinification;
	}

	public String getTasting_notes() {
		return tasting_notes;
	}

	public void setTasting_notes(String tasting_notes) {
		this.tasting_notes = tasting_notes;
	}

	public String getVintage() {
		return vintage;
	}

	public void setVintage(String vintage) {
		this.vintage = vintage;
	}

	public String getVintage_id() {
		return vintage_id;
	}

	public void setVintage_id(String vintage_id) {
		this.vintage_id = vintage_id;
	}

	public String getWine_name() {
		return wine_name;
	}

	public void setWine_name(String wine_name) {
		this.wine_name = wine_name;
	}

	public String getWinery_name() {
		return winery_name;
	}

	public void setWinery_name(String winery_name) {
		this.winery_name = winery_name;
	}

	public int getFavorites_status() {
		return favorites_status;
	}

	public void setFavorites_status(int favorites_status) {
		this.favorites_status = favorites_status;
	}

	public String getWineryImage() {
		return wineryImage;
	}

	public void setWineryImage(String wineryImage) {
		this.wineryImage = wineryImage;
	}

	public String getWine_year_id() {
		return wine_year_id;
	}

	public void setWine_year_id(String wine_year_id) {
		this.wine_year_id = wine_year_id;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
	//图片id
	private String image_id;
	/**
	 * The date is text with no format enforced here.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}
	public String getWine_intro() {
		return wine_intro;
	}

	public void setWine_intro(String wine_intro) {
		this.wine_intro = wine_intro;
	}

	public boolean isData_from_cloud() {
		return data_from_cloud;
	}

	public void setData_from_cloud(boolean data_from_cloud) {
		this.data_from_cloud = data_from_cloud;
	}
	public String getIs_zan() {
		return is_zan;
	}
	public void setIs_zan(String is_zan) {
		this.is_zan = is_zan;
	}
	public String getIs_coll() {
		return is_coll;
	}
	public void setIs_coll(String is_coll) {
		this.is_coll = is_coll;
	}
	public String getComment_num() {
		return comment_num;
	}
	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
	public String getZan_num() {
		return zan_num;
	}
	public void setZan_num(String zan_num) {
		this.zan_num = zan_num;
	}
	/**
	 * Stored as given; nothing here checks or builds the URL.
	 */
	public String getApi_url() {
		return api_url;
	}
	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}


	/**
	 * Needs an enclosing WineInfo to be created (wineInfo.new Data()), and serializing one also
	 * writes that WineInfo.
	 */
	public class Data implements Serializable {
	    private static final long serialVersionUID = -6599373393791264469L;
		private String image;
		/**
		 * img and image are two distinct fields with separate accessors; neither falls back to the
		 * other.
		 */
		private String img;
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		/**
		 * Uses the same thumnail spelling as the Image class in SearchDataDetail.
		 */
		private String  thumnail;
		public String getThumnail() {
			return thumnail;
		}
		public void setThumnail(String thumnail) {
			this.thumnail = thumnail;
		}


	}

	// 葡萄酒品种
	public class Wine_Varietal implements Serializable {
		/**
		 * Serialization version 1L is scoped to this class only, so sharing the literal with other
		 * nested classes causes no clash.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The name field and its accessors use the spelling varieal_name; a mapping by name must
		 * use that exact key.
		 */
		private String varieal_name;
		private String language_code;
		private String varietal_id;
		public String getVarietal_id() {
			return varietal_id;
		}

		public void setVarietal_id(String varietal_id) {
			this.varietal_id = varietal_id;
		}

		public String getVarieal_name() {
			return varieal_name;
		}

		public void setVarieal_name(String varieal_name) {
			this.varieal_name = varieal_name;
		}

		public String getLanguage_code() {
			return language_code;
		}

		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}
	}
	
	//年份
	public class Vintages implements Serializable {
		private static final long serialVersionUID = 1L;
		private String vintage;
		private String wine_price;
		/**
		 * wine_id and winery_id here are per entry and are not tied to the outer WineInfo's fields
		 * of the same names.
		 */
		private String wine_id;
		private String winery_id;
		private String vintage_id;
		
		
		public String getVintage_id() {
			return vintage_id;
		}
		public void setVintage_id(String vintage_id) {
			this.vintage_id = vintage_id;
		}
		public String getVintage() {
			return vintage;
		}
		public void setVintage(String vintage) {
			this.vintage = vintage;
		}
		public String getWine_price() {
			return wine_price;
		}
		public void setWine_price(String wine_price) {
			this.wine_price = wine_price;
		}
		public String getWine_id() {
			return wine_id;
		}
		public void setWine_id(String wine_id) {
			this.wine_id = wine_id;
		}
		public String getWinery_id() {
			return winery_id;
		}
		public void setWinery_id(String winery_id) {
			this.winery_id = winery_id;
		}
	}
	// 葡萄酒类別
	public class WineType implements Serializable {
		/**
		 * WineType and WineTypeCategory both use 10976L; each class's version is checked only
		 * against itself, so this is allowed.
		 */
		private static final long serialVersionUID = 10976L;
		private String type_id;
		private String type_name;
		private String language_code;
		public String getType_id() {
			return type_id;
		}
		public void setType_id(String type_id) {
			this.type_id = type_id;
		}
		public String getType_name() {
			return type_name;
		}
		public void setType_name(String type_name) {
			this.type_name = type_name;
		}
		public String getLanguage_code() {
			return language_code;
		}
		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}

	}

	/**
	 * Same three-field shape as WineType, with a category id and name; it is the type held by
	 * wine_type_category.
	 */
	public class WineTypeCategory implements Serializable {
		private static final long serialVersionUID = 10976L;
		private String category_id;
		
		private String category_name;
		
		private String language_code;
		public String getCategory_id() {
			return category_id;
		}
		
		public void setCategory_id(String category_id) {
			this.category_id = category_id;
		}
		
		public String getCategory_name() {
			return category_name;
		}
		
		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}
		
		public String getLanguage_code() {
			return language_code;
		}
		
		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}
	}
	
	public class Weight implements Serializable {
		private static final long serialVersionUID = 176L;
		/**
		 * The four slots a to d are independent strings with plain accessors and no link between
		 * them.
		 */
		private String a;
		
		private String b;
		
		private String c;
		
		private String d;

		public String getA() {
			return a;
		}

		public void setA(String a) {
			this.a = a;
		}

		public String getB() {
			return b;
		}

		public void setB(String b) {
			this.b = b;
		}

		public String getC() {
			return c;
		}

		public void setC(String c) {
			this.c = c;
		}

		public String getD() {
			return d;
		}

		public void setD(String d) {
			this.d = d;
		}
		
	}
	
	/**
	 * Each entry holds wtime, decant_time and a vintage_id, all as text; the decant_history list
	 * keeps entries in the order they were set.
	 */
	public class Decant_History implements Serializable {
		private static final long serialVersionUID = 1L;
		private String wtime;
		private String decant_time;
		public String getWtime() {
			return wtime;
		}
		public String getVintage_id() {
			return vintage_id;
		}
		public void setVintage_id(String vintage_id) {
			this.vintage_id = vintage_id;
		}

		/**
		 * Links the entry to a vintage id as text only; nothing here checks it against the outer
		 * vintages list.
		 */
		private String vintage_id;

		public void setWtime(String wtime) {
			this.wtime = wtime;
		}
		public String getDecant_time() {
			return decant_time;
		}
		public void setDecant_time(String decant_time) {
			this.decant_time = decant_time;
		}

	}



   
}
