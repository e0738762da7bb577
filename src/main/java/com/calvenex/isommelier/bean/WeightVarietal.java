/*
 * Wraps varietal entries in nested beans: WeightVarietal holds one Data, Data holds one Varietal,
 * and Varietal holds two lists, v1 and v2, of WineVarietal entries, each giving an id, a weight
 * and two names as strings. Any level may be null until its setter is called.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 权重参数
 */
public class WeightVarietal extends BaseApiData implements Serializable {

	private static final long serialVersionUID = 787439215848057L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	public class Data implements Serializable {
		
		private static final long serialVersionUID = 141831097089L;
		/**
		 * The field has the same name as its type; Java tells them apart by context, so Varietal
		 * in an expression means this field.
		 */
		private Varietal Varietal;

		public Varietal getVarietal() {
			return Varietal;
		}

		public void setVarietal(Varietal varietal) {
			this.Varietal = varietal;
		}

		public class Varietal implements Serializable {
			
			private List<WineVarietal> v1;
			private List<WineVarietal> v2;

			public List<WineVarietal> getV1() {
				return v1;
			}

			public void setV1(List<WineVarietal> v1) {
				this.v1 = v1;
			}

			public List<WineVarietal> getV2() {
				return v2;
			}

			public void setV2(List<WineVarietal> v2) {
				this.v2 = v2;
			}
			
			public class WineVarietal implements Serializable {
				
				//品种ID
				private String id;
				//权重
				private String weight;
				//中文名称
				private String zh_cn;
				//英文名称
				private String en;
				
				public String getId() {
					return id;
				}
				
				public void setId(String id) {
					this.id = id;
				}
				
				/**
				 * Returns the weight as stored text; callers needing a number must parse it and
				 * handle null or non-numeric values.
				 */
				public String getWeight() {
					return weight;
				}
				
				public void setWeight(String weight) {
					this.weight = weight;
				}
				
				public String getZh_cn() {
					return zh_cn;
				}

				public void setZh_cn(String zh_cn) {
					this.zh_cn = zh_cn;
				}

				public String getEn() {
					return en;
				}

				public void setEn(String en) {
					this.en = en;
				}  
			}  
		}
	}
}
