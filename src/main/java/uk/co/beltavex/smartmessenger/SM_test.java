/*
 * Shows a full-screen camera preview in a TextureView, preferring a front-facing camera. onCreate
 * only installs the view and its listener. The camera is opened and the preview started once the
 * surface texture becomes available. When the texture is destroyed, the preview is stopped and the
 * camera released.
 */
package uk.co.beltavex.smartmessenger;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

public class SM_test extends FragmentActivity  implements TextureView.SurfaceTextureListener {

	
	private TextureView textureView;
	private Camera camera;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//create a texture view
			textureView = new TextureView(this);
			//set the surfacetexturelistener will enable us to react when surface textures change
			textureView.setSurfaceTextureListener(this);
			
			setContentView(textureView);
	
		}
		
		
		/**
		 * The camera is opened here rather than in onCreate because the preview needs the
		 * SurfaceTexture, which exists only from this callback on.
		 */
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
	      
			openCamera();
			
			textureView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
	      
		      try {
					camera.setPreviewTexture(surface);
				} catch (IOException ioe) {
					// Something bad happened
				}
				
				camera.startPreview();
			}
	
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			
			
		}
	
		
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			
			camera.stopPreview();
			
			camera.release();
			
			// Returning true lets the TextureView release the SurfaceTexture itself once the
			// camera no longer draws into it.
			return true;
		}
	
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			
		}
		
		private void openCamera() {
			
			// Opening while a camera is already held throws, so each surface lifetime must pair
			// with one open.
			if (camera != null) {
				throw new RuntimeException("camera already initialized");
			}
	
			Camera.CameraInfo info = new Camera.CameraInfo();
	
			//try and get the front-facing camera first
			int numCameras = Camera.getNumberOfCameras();
			// The loop stops at the first front-facing camera by index.
			for(int i = 0; i < numCameras; i++){
				Camera.getCameraInfo(i, info);
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
					camera = Camera.open(i);
					break;
				}
			}
			
			//if no front-facing found, use the default
			if(camera == null){
				// Camera.open() with no index opens the first back-facing camera and returns null
				// when the device has none, which the next check turns into an exception.
				camera = Camera.open();
			}
			
			if (camera == null) {
				throw new RuntimeException("Unable to open camera");
			}
	
			Camera.Parameters parms = camera.getParameters();
			
			// The preview is rotated 90 degrees in portrait so it appears upright; landscape uses
			// no rotation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
				camera.setDisplayOrientation(90);  //portrait is 90, landscape is 0
			
			} else {
				
				camera.setDisplayOrientation(0);  //portrait is 90, landscape is 0
			}
			
			final List< Camera.Size > sizes = parms.getSupportedPreviewSizes();
		    // The last entry of the supported preview sizes list is used as the preview size.
		    final Camera.Size size = sizes.get(sizes.size() - 1);
		    parms.setPreviewSize(size.width, size.height); 
			
			// Give the camera a hint that we're recording video.
			parms.setRecordingHint(true);
			
			camera.setParameters(parms);
			
			int[] fpsRange = new int[2];
			Camera.Size mCameraPreviewSize = parms.getPreviewSize();
			parms.getPreviewFpsRange(fpsRange);
	
			
			int width = mCameraPreviewSize.width;
		    int height = mCameraPreviewSize.height;
			
		    
		    
	
		}
	
	
}
