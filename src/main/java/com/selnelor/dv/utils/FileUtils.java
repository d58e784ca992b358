/*
 * Holds one lazily created, process-wide FileUtils that stores two list references, a list of path
 * strings and a list of integers. The setters keep the list reference they are given, and the
 * getters return that same reference, or null until something has been set.
 */
package com.selnelor.dv.utils;

import java.util.ArrayList;

public class FileUtils {

	private static FileUtils instance = null;

	private ArrayList<String> mArrayPathlist = null;

	private ArrayList<Integer> mArrayInt = null;

	private FileUtils() {
	}
	
	/**
	 * The method is synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized FileUtils getInstance(){
		if(instance == null){
			instance = new FileUtils();
		}
		return instance;
	}

	public ArrayList<Integer> getIntArray() {
		return mArrayInt;
	}

	public ArrayList<String> getPathList(){
		return mArrayPathlist;
	}

	public void setIntArray(ArrayList<Integer> mArrayInt) {
		this.mArrayInt = mArrayInt;
	}

	public void setPathList(ArrayList<String> mArrayPath){
		this.mArrayPathlist = mArrayPath;
	}
}
