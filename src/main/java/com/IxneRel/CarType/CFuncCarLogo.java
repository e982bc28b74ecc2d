/*
 * Shows the logo for a car type in an ImageView. It uses a URL cached in Preferences under
 * CarLogo.<type> when one exists and otherwise asks the server. The Logo URL from the reply is
 * loaded with Glide and cached under the CarType the reply names.
 */
package com.IxneRel.CarType;

import android.widget.ImageView;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Main.User;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.oschina.app.GlideApp;

public class CFuncCarLogo {
	public static void DispCarLogo(String CarType, ImageView CarLogo)
	{
		String logo = Preferences.getString("CarLogo."+CarType, "");
		if(!logo.isEmpty()) {
			GlideApp.with(CarLogo).load(logo)
					.into(CarLogo);
			return;
		}
		Query(CarType, CarLogo);
	}
	static void Query(String carType, final ImageView CarLogo)
	{
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject jo = null;
				try
				{
					jo = JSON.parseObject(new String(responseBody));
				}catch(JSONException ignored)
				{

				}
				if(jo == null)
				{
					return;
				}
				String logo = jo.getString("Logo");
				// A reply without Logo leaves the view as it was and caches nothing.
				if(logo == null) return;

				GlideApp.with(CarLogo).load(logo)
						.into(CarLogo);

				String respCarType = jo.getString("CarType");
				if(respCarType == null) return;
				// The cache key comes from the reply, not the request, so a reply without CarType
				// is shown but not cached.
				Preferences.saveString("CarLogo." + respCarType, logo);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		};

		User user = User.Instance();
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", user.getId());
		params.put("cartype", carType);
		AsyncHttpClient client = new AsyncHttpClient();
		// Waits up to 60 seconds; a failed or timed-out request is ignored.
		client.setTimeout(60 * 1000);
		client.post("http://q.server.example/CarModelList/GetCarTypeLogo/phone/Android", params, handler);

	}
}
