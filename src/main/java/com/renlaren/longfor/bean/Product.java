package com.renlaren.longfor.bean;

/**
 * 产品	Product
 */
public class Product {
	public String productDesc;//户型描述	varchar(1500)
	public String productName;//户型名称	varchar(200)
	public String id;
	public String productCode;
	public String productPic;//户型图片	varchar(200)
	/**
	 * stockAmount and score are ints and read as 0 if never set.
	 */
	public int stockAmount;//户型库存	int(20)
	public int score;
}
