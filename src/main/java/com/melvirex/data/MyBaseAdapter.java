package com.melvirex.data;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Object> alObjects = new ArrayList<Object>();
	protected AbsListView absListView;

	public abstract void setAbsListView(AbsListView absListView);

	public abstract void setList(List<Object> mlist, boolean flag);
}
