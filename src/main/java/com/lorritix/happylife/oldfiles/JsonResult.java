/*
 * A plain container with public fields and no methods. It holds several named JSONArray slots, a
 * generic JSONArray, JSONObject and string, an int return value, two boolean flags and a task
 * index.
 */
package com.lorritix.happylife.oldfiles;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResult {
	public JSONArray jsonArrayCustomProduct;
	public JSONArray jsonArrayHotel;
	public JSONArray jsonArrayFoods;
	public JSONArray jsonArrayGoods;
	public JSONArray jsonArrayDictArea;
	public JSONArray jsonArrayDictPlay;
	public JSONArray jsonArrayDictLive;
	public JSONArray jsonArrayDictShop;
	public JSONArray jsonArrayDictBusiness;
	public JSONArray jsonArrayBrand;
	public int retValue;
	public JSONArray jsonArray;
	public JSONObject jsonObject;
	public String value;
	public boolean successFlag;
	public boolean erronetFlag;
	public int idxTask;

}
