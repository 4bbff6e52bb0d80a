/*
 * Supplies the rows of the access-point list from its own copy of the points that the fragment
 * passes to setAccessPoints or empties with clearAccessPoints. getView reuses recycled rows
 * through a ViewHolder kept in the row tag, and dims points marked available. Callers must call
 * notifyDataSetChanged after changing the list, as the fragment does.
 */
package com.minonia.mct.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.ui.adapters.helpers.ViewHolder;

import java.util.List;
import java.util.Vector;

public class SelectWiFiNetworkFragment$AccessPointsAdapter extends BaseAdapter {

 final SelectWiFiNetworkFragment fragment;
 protected Context context;
 protected LayoutInflater inflater;
 /**
  * Holds the last list passed in; setAccessPoints clears it and copies the references over, so
  * later changes to the caller's list do not show here.
  */
 protected Vector<AccessPoint> accessPoints = new Vector<AccessPoint>();

 public SelectWiFiNetworkFragment$AccessPointsAdapter(SelectWiFiNetworkFragment fragment
    , Context context, LayoutInflater inflater) {
  super();
  this.fragment = fragment;
  this.context = context;
  this.inflater = inflater;
 }

 public final void setAccessPoints(List<AccessPoint> aps) {
  this.accessPoints.clear();
  this.accessPoints.addAll(aps);
 }

 public final void clearAccessPoints() {
  this.accessPoints.clear();
 }

 public int getCount()
 {
  return this.accessPoints.size();
 }

 /**
  * A position at or past the end returns null, which getView and the fragment's
  * updateDetailedState skip; a negative position reaches Vector.get, which throws.
  */
 public Object getItem(int position)
 {
  if (position < getCount()) {
   return this.accessPoints.get(position);
  }
  return null;
 }

 public long getItemId(int position)
 {
  // Ids are positions, so they change when the list changes.
  return position;
 }

 public View getView(int position, View convertView, ViewGroup parent)
 {

  ViewHolder holder;

  // A recycled row without a holder tag is rebuilt, so only rows inflated here are reused.
  if ((convertView == null) || (convertView.getTag() == null)) {
   holder = new ViewHolder();
   convertView = this.inflater.inflate(R.layout.access_point_item, null);
   holder.icon = ((ImageView)convertView.findViewById(R.id.access_point_icon));
   holder.container = convertView.findViewById(R.id.access_point_container);
   holder.title = ((TextView)convertView.findViewById(R.id.access_point_ssid));
   holder.summary = ((TextView)convertView.findViewById(R.id.access_point_summary));
   holder.error = ((TextView)convertView.findViewById(R.id.access_point_error));
   convertView.setTag(holder);
  }
  holder = (ViewHolder) convertView.getTag();
  AccessPoint accessPoint = (AccessPoint)getItem(position);
  if (accessPoint != null) {
   // Points not marked available keep full opacity and the framed background; available points,
   // which the fragment marks from the router blacklist, drop to alpha 100 of 255 and lose the
   // background.
   int alpha = 255;
   if (!accessPoint.isAvailable()) {
    if (holder.container != null) {
     holder.container.setBackgroundResource(R.drawable.access_point_background);
    }
   } else {
    alpha = 100;
    if (holder.container != null) {
     holder.container.setBackgroundDrawable(null);
    }
   }

   if (holder.title != null) {
    // withAlpha keeps the color states but replaces their alpha, so a reused row always gets the
    // alpha for its current point.
    holder.title.setTextColor(holder.title.getTextColors().withAlpha(alpha));
    holder.title.setText(accessPoint.getSsid());
   }
   if (holder.summary != null) {
    holder.summary.setTextColor(holder.summary.getTextColors().withAlpha(alpha));
    holder.summary.setText(accessPoint.getSummary());
   }
   if (holder.icon != null) {
    accessPoint.setIcon(holder.icon);
    holder.icon.setAlpha(alpha);
   }
   TextView errorText = holder.error;
   if (errorText != null) {
    String error = accessPoint.getErrorSsid();
    // The error line shows only for non-empty error text, and GONE removes it from the layout so
    // it takes no space.
    if (!TextUtils.isEmpty(error)) {
     errorText.setVisibility(View.VISIBLE);
     errorText.setText(error);
    } else {
     errorText.setVisibility(View.GONE);
    }
   }
  }

  return convertView;
 }
}
