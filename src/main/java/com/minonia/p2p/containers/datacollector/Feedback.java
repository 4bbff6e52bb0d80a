/*
 * Holds a single user-feedback row. Its setters write the survey fields and turn on the shared
 * DataCollection.feedbackPresent flag when given text, and that flag makes DataCollection add this
 * block to its output. toJson and populate move the row in and out of a one-element array under
 * "MCTUserFeedback". Session id and opco are not set here; they arrive through the inherited
 * setters.
 */
package com.minonia.p2p.containers.datacollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Base {

	public static DcColumnInfo[] columns = {
		new DcColumnInfo("session_id", DcColumnTypes.STRING, 36, true), 
		new DcColumnInfo("opco", DcColumnTypes.STRING, 10, true), 
		new DcColumnInfo("origin", DcColumnTypes.STRING, 10, true),
		new DcColumnInfo("version", DcColumnTypes.STRING, 20, true) , 
		new DcColumnInfo("xml_version", DcColumnTypes.STRING, 30, true),
		new DcColumnInfo("answers", DcColumnTypes.STRING, 50, true),
		new DcColumnInfo("comments", DcColumnTypes.STRING, 250, true),
		new DcColumnInfo("category", DcColumnTypes.STRING, 20, true),
		new DcColumnInfo("survey_app_exit_time", DcColumnTypes.INTEGER, true)
		};

    private Feedback(String category, String origin, String version, String xmlVersion, String answers, String comments,
		int surveyAppExitTime){
        setCategory(category);
        setOrigin(origin);
        setVersion(version);
        setXmlVersion(xmlVersion);
        setAnswers(answers);
        setComments(comments);
        putInt("survey_app_exit_time", 0);
	}

	/**
	 * Passes only empty strings, so building a default instance never sets feedbackPresent.
	 */
	public Feedback(){
		this("", "", "", "", "", "", 0);
	}

	public Feedback(JSONObject json) throws JSONException{
		super(json);
	}


	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray feedbackArray = new JSONArray();
		// The inherited name/value object becomes the array's only element.
		feedbackArray.put(super.toJson());
		json.put("MCTUserFeedback", feedbackArray);
		return json;
	}

	@Override
	protected final void populate(JSONObject json) throws JSONException {
		// Reads only the first element; a missing key or an empty array throws JSONException.
		JSONArray json2 = json.getJSONArray("MCTUserFeedback");
		super.populate(json2.getJSONObject(0));
	}

	/**
	 * The flag is static and shared by every instance; these setters only ever set it to true, so
	 * a later empty value does not clear it. A null argument throws NullPointerException at
	 * isEmpty.
	 */
	public final void setVersion(String version){
		if (!version.isEmpty()) 
			DataCollection.feedbackPresent = true;
		putString("version", version);
	}
	
	public final void setXmlVersion(String xmlVersion){
		if (!xmlVersion.isEmpty()) 
			DataCollection.feedbackPresent = true;
		putString("xml_version", xmlVersion);
	}
	
	public final void setAnswers(String answers){
		if (!answers.isEmpty()) 
			DataCollection.feedbackPresent = true;
		putString("answers", answers);
	}
	
	public final void setComments(String comments){
		if (!comments.isEmpty()) 
			DataCollection.feedbackPresent = true;
		putString("comments", comments);
	}
	
	public final void setCategory(String category){
		if (!category.isEmpty()) 
			DataCollection.feedbackPresent = true;
		putString("category", category);
	}
	
}
