/*
 * Reacts to an ExternalOperationEvent by its numeric code. Code 50 posts a DownloadEvent carrying
 * the event's URL on the shared bus. Code 0 asks the system, through the stored Context, to show
 * that URL as an image. Any other code is ignored.
 */
package uk.co.beltavex.smartmessenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.simonvt.menudrawer.AppHelpers;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.DownloadEvent;
import uk.co.beltavex.androidlibrary.event.ExternalOperationEvent;

public final class DownloadResultHandler  {
	
	private Context context;

    public DownloadResultHandler(final Context context) {
        this.context = context;
    }
    
	public final void handleMessage(final ExternalOperationEvent operationEvent) {
		
		
		switch(operationEvent.code){
		case 50:

			DownloadEvent event = new DownloadEvent();
			event.url = operationEvent.url;			
			
			// The name is built from AppHelpers.downloadStamp, so each call can give a distinct
			// name.
			String filename = "Downloaded-SM-" + AppHelpers.downloadStamp() + ".jpg";
			
			
			BusProvider.getBus().post(event);
			
			
			break;
		case 0:
			
			openImage(operationEvent.url);
			break;
		default:
			break;
		}
	}
	
	
	private void openImage(final String param){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(param), "image/*");
		
		context.startActivity(intent);
	}
	

}
