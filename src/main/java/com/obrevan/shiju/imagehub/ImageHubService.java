/*
 * Builds image file names and URLs for an image hub. The name packs the image id, scale type,
 * width, height and format. The URL joins that name onto a base URL fixed when the instance is
 * built. getInstance hands out one shared instance built from AppConfige.BASE_IMAGE_HUB_URL.
 */
package com.obrevan.shiju.imagehub;

import android.common.Guid;
import android.common.UrlUtility;
import com.obrevan.shiju.utils.AppConfige;

public class ImageHubService {

	private String _serviceUrl;
	public ImageHubService(String serviceUrl) {
		
		_serviceUrl = serviceUrl;
	}
	public ImageHubService(String baseUrl, String user) 
	{

		_serviceUrl = UrlUtility.combine(baseUrl, user);
	}
	public ImageHubService(String imageAddress, String bindId, String user)
	{

		// Segments are joined in order: address, then bindId, then user.
		_serviceUrl = UrlUtility.combine(UrlUtility.combine(imageAddress, bindId), user);
	}
	public String getImageName(Guid imageId, int scaleType, int width, int height, String format)
	{
		// MAXSIZE ignores the given size and always writes 1 and 1, e.g. id + "_5_1_1.png" for
		// format "png". Every other type keeps the caller's width and height.
		if(scaleType==ImageScaleType.MAXSIZE)
		{
			width=height=1;
		}

        return imageId.toString() + "_" + scaleType + "_" + width + "_" + height + "." + format;
	}
	public String getImageUrl(Guid imageId, int scaleType, int width, int height, String format)
	{
        return UrlUtility.combine(_serviceUrl, getImageName(imageId, scaleType, width, height, format));
	}
	public static ImageHubService imageHubService;
	public static ImageHubService getInstance(){
		
		// Built on the first call and reused after that; the public field can also be replaced
		// directly.
		if(imageHubService==null){
			imageHubService = new ImageHubService(AppConfige.BASE_IMAGE_HUB_URL);
			
		}
		return imageHubService;
		
	}
}
