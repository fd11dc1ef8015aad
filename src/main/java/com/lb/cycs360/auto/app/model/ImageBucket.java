/*
 * Plain data holder for one named image bucket: its name, its item list and a count that starts at
 * zero.
 */
package com.lb.cycs360.auto.app.model;

import java.util.List;

public class ImageBucket extends BaseData{

		private static final long serialVersionUID = 1L;
		
		public int count = 0;
		
		public String bucketName;
		
		public List<ImageItem> imageList;
		
	

}
