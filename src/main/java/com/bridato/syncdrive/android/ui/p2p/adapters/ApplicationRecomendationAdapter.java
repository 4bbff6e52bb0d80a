/*
 * Builds a list of recommended apps from the bundled app_recommendations XML, drops each entry
 * whose package is already installed, and shows the rest as icon-and-name rows. All filtering
 * happens once in the constructor, so the count and the rows match install state at construction
 * time only. Picking up later installs or removals needs a new adapter. packageNames and appNames
 * are filled in the same order as appModels, so index i in each list refers to the same app.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser$AppModel;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationRecomendationAdapter extends BaseAdapter {

	private Context context;
	private ApiConfigManager apiConfigManager;
	public List<String> packageNames;
	public List<String> appNames;
	private Log log;
	private List<XmlApprecomendationParser$AppModel> appModels;

	public ApplicationRecomendationAdapter(Context context, Log log,ApiConfigManager apiConfigManager) {
		this.context = context;
		this.apiConfigManager = apiConfigManager;
		this.packageNames = new ArrayList<String>();
		this.appNames = new ArrayList<String>();
		this.log = log;
		XmlApprecomendationParser xmlApprecomendationParser = new XmlApprecomendationParser();
		xmlApprecomendationParser.parseXml(this.context.getResources(), R.xml.app_recommendations);
		this.appModels = xmlApprecomendationParser.getApps();
		// An explicit iterator is used so iter.remove() can drop installed entries from appModels
		// while walking it. Removing through the list inside a for-each would throw
		// ConcurrentModificationException.
		for (Iterator<XmlApprecomendationParser$AppModel> iter = appModels.iterator(); iter.hasNext();) {
			XmlApprecomendationParser$AppModel application = iter.next();
			if(this.apiConfigManager.isPackageInstalled(application.packageName)){
				iter.remove();
			}else{
				this.packageNames.add(application.packageName);
				this.appNames.add(application.appName);
			}		
		}

		this.log.d("ApplicationRecomendationAdapter", "NewApplist@@" + this.appModels.size() + this.packageNames + this.appNames);
	}

	@Override
	public int getCount() {
		return this.appModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		View cell = convertView;

		if (cell == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cell = inflater.inflate(R.layout.app_recommendation_item, null);
		}
		// The icon is looked up by name as a drawable in this app's own package, so iconName "foo"
		// resolves to R.drawable.foo. A name with no such drawable yields id 0.
		int id = this.context.getResources().getIdentifier(this.appModels.get(index).iconName, "drawable", this.context.getPackageName());
		ImageView recommendedIcon = (ImageView) cell.findViewById(R.id.app_recommendation_icon);
		recommendedIcon.setImageResource(id);
		TextView recommendedName = (TextView) cell.findViewById(R.id.app_recommendation_name);
		recommendedName.setText(this.appModels.get(index).appName);

		return cell;
	}

}
