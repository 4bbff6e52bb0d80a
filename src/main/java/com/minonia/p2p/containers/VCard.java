package com.minonia.p2p.containers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport class for the data object to contain a VCard of a contact.
 */
public class VCard implements Serializable {
	/**
	* Constructor.
	*/
	public VCard(String vCard) {
		card = vCard;
	}
	/**
	* The VCard itself.
	*/
	private final String card;

	/**
	 * @return The VCard contents.
	 */
	public String getVCard() {
		return card;
	}

	public VCard(JSONObject vCard) throws JSONException {
		// The object must hold a "VCard" string, otherwise JSONException is thrown.
		card = vCard.getString(NAME);
	}

	static final String NAME = "VCard";
	public JSONObject asJson() throws JSONException{
		JSONObject json = new JSONObject();
		json.put(NAME, card);
		return json;
	}

	@Override
	public String toString(){
		String str;
		try {
			str = asJson().toString();
		} catch (JSONException e) {
			str =  super.toString();
		}
		return str;
	}

	/**
	 * @param vCard Items
	 * @return The JSON representation of these items.
	 * @throws JSONException
	 */
	public static JSONArray toJSON(VCard[] vCard) throws JSONException{
		JSONArray json = new JSONArray();
		// A null array or a null element throws NullPointerException.
		for(VCard card : vCard)
			json.put(card.asJson());
		return json;
	}
	
	/**
	 * Turn the input stream into an array of VCard objects
	 * @param inputStream returned
	 * @return VCards
	 * @throws IOException
	 * @throws JSONException
	 */
	public static VCard[] fromInputStream(InputStream inputStream) throws JSONException, IOException{

		  BufferedReader bufferReader = null;
		  StringBuilder stringBuilder = new StringBuilder();
		  String line=null;
		  // The stream is decoded with the platform default charset.
		  bufferReader = new BufferedReader(new InputStreamReader(inputStream));
		  while ((line=bufferReader.readLine())!=null) {
		      // readLine strips line terminators, so lines are joined with nothing between them;
		      // JSON tokens do not need the newlines.
		      stringBuilder.append(line);
		  }
		  // Closing the reader also closes the stream the caller passed in.
		  bufferReader.close();
		  // The whole stream must be a single JSON array of VCard objects.
		  JSONArray json = new JSONArray(stringBuilder.toString());
		return fromJson(json);
	}

	/**
	 * @param vCardsJson The JSON representation of these items.
	 * @return Items
	 * @throws JSONException
	 */
	public static VCard[] fromJson(JSONArray vCardsJson) throws JSONException{
		VCard[] vCards = new VCard[vCardsJson.length()];
		for(int i=0;i<vCardsJson.length();i++){
			vCards[i] = new VCard(vCardsJson.getJSONObject(i));
		}
		return vCards;
	}
	

}
