/*
 * Captures one damage photo with the system camera and stores it encrypted. takePhoto points the
 * camera at a temporary JPEG file. When the camera returns OK, onActivityResult downsizes the
 * image to 800 by 600 and recompresses it as JPEG. It records the size and CRC32 on the
 * CapturedPhoto, encrypts the bytes into an EncryptedPictureEntity for the vehicle id, adds it to
 * the repository and deletes the temporary file. The CapturedPhoto is kept in the saved instance
 * state so a recreated activity can still process the camera result, and every result this
 * activity sets carries back the stored damage parcel, region and loading state it was started
 * with.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.storage.EncryptedPictureEntity;
import com.renmeza.model_v2.storage.Repository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PhotoCaptureActivity extends Activity {
	/**
	 * Holds the temporary file URI from before the camera starts and, after a successful capture,
	 * the guid, capture date, size and CRC handed back to the caller.
	 */
	private CapturedPhoto mCapturedPhoto; 
	/**
	 * Defaults to 0 when the extra is missing; passed with the image bytes to
	 * EncryptedPictureEntity.
	 */
	private long mVehicleId;

	public static final String ARG_VEHICLE_ID = "arg_vehicle_id";
	public static final String STORED_DAMAGE_PARCEL = "stored_damage_parcel";
	public static final String RES_CAPTURED_PHOTO = "res_captured_photo";
	private static final int REQUEST_CODE_TAKE_PHOTO = 101;
	private static final int IMAGE_WIDTH = 800;
	private static final int IMAGE_HEIGHT = 600;
	private static final String STATE_LAST_PHOTO = "last_photo";
	
	private int mFlatCarRegion;
	private boolean mFlatCarLoadingState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVehicleId = getIntent().getLongExtra(ARG_VEHICLE_ID, 0);
		
	    // A restored photo means the camera was already launched before recreation, so it is not
	    // launched again and its result is processed against the same file.
	    if (savedInstanceState != null) {
	    	if (savedInstanceState.containsKey(STATE_LAST_PHOTO)) {
	    		mCapturedPhoto = savedInstanceState.getParcelable(STATE_LAST_PHOTO);
	    	}
	    }
		if (mCapturedPhoto == null) {
			takePhoto();
		}
		
		// These values are only echoed back to the caller by getResultIntent.
		mFlatCarRegion = getIntent().getExtras().getInt("current_region");
		mFlatCarLoadingState = getIntent().getExtras().getBoolean("current_loading_state");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCapturedPhoto != null) {
			outState.putParcelable(STATE_LAST_PHOTO, mCapturedPhoto);
		}
	}
	
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mCapturedPhoto = new CapturedPhoto();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(mCapturedPhoto));
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	
    /**
     * Doubles the factor while both half-dimensions divided by it stay above the request. Example:
     * a 3264 by 2448 image with 800 by 600 requested has halves 1632 and 1224; factor 1 passes,
     * factor 2 gives 816 and 612 which pass, factor 4 gives 408 which fails, so 4 is returned.
     * Images already within bounds get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    private Bitmap getScaledBitmap(Uri uri, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(uri.getPath(), options);
    	
    	options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap scaledDown = BitmapFactory.decodeFile(uri.getPath(), options);
        
        // scale down to the exact target size, if sampling with inSampleSize was not enough
        if (options.outHeight > height || options.outWidth > width) {
        	// After sampling, outWidth and outHeight hold the decoded size, 816 by 612 in the
        	// example above; that exceeds 800 by 600, so it is rescaled to exactly the target
        	// size, without keeping the source aspect ratio, and the sampled bitmap is recycled.
        	Bitmap scaled = Bitmap.createScaledBitmap(scaledDown, width, height, false);
        	scaledDown.recycle();
        	return scaled;
        }
        
        return scaledDown;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {			
			if (resultCode == Activity.RESULT_OK) {
				// Decoding uses the file URI stored on mCapturedPhoto, not the content URI given
				// to the camera.
				Bitmap bitmap = getScaledBitmap(mCapturedPhoto.getUri(), IMAGE_WIDTH, IMAGE_HEIGHT);
				String guid = UUID.randomUUID().toString();
				mCapturedPhoto.setGuid(guid);
				mCapturedPhoto.setCaptureDate(new Date());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
				byte[] byteArray = stream.toByteArray();
				bitmap.recycle();
				try {
					stream.close();
				} catch (IOException e) {
					EventManager.logException(e);
				}
				// Size and CRC32 are taken over the compressed JPEG bytes, before encryption.
				mCapturedPhoto.setFileSize(byteArray.length);
				CRC32 crc = new CRC32();
				crc.update(byteArray);
				mCapturedPhoto.setCRC(crc.getValue());
				EncryptedPictureEntity pictureEntity = null;
				try {
					pictureEntity = new EncryptedPictureEntity(guid, byteArray, mVehicleId);
				} catch (InvalidKeyException e) {
					EventManager.logException(e);
				} catch (NoSuchAlgorithmException e) {
					EventManager.logException(e);
				} catch (NoSuchPaddingException e) {
					EventManager.logException(e);
				} catch (InvalidAlgorithmParameterException e) {
					EventManager.logException(e);
				} catch (ShortBufferException e) {
					EventManager.logException(e);
				} catch (IllegalBlockSizeException e) {
					EventManager.logException(e);
				} catch (BadPaddingException e) {
					EventManager.logException(e);
				}
				// When a crypto exception prevents building the entity, or the repository add
				// fails, a toast is shown and the method returns without setting a result or
				// finishing, leaving the temporary file in place.
				if (pictureEntity == null) {
					Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					Repository.getEncryptedPictures().add(pictureEntity);
				} catch (SQLException e) {
					EventManager.logException(e);
					Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// The temporary file is deleted only after the encrypted copy has been added to
				// the repository.
				File pictureFile = new File(mCapturedPhoto.getUri().getPath());
				pictureFile.delete();
				Intent resultIntent = getResultIntent();
				resultIntent.putExtra(RES_CAPTURED_PHOTO, mCapturedPhoto);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED, getResultIntent());
				finish();
			}
			else {
				// Other result codes only show a toast; the activity stays open with no result
				// set.
				Toast.makeText(this, R.string.err_damage_photo_capture_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back sets a cancelled result carrying the same passthrough extras as the camera paths.
		setResult(Activity.RESULT_CANCELED, getResultIntent());
		super.onBackPressed();
	}
	
	private Intent getResultIntent() {
		Intent intent = new Intent();
    	// The stored damage parcel is copied unchanged from the launching intent.
    	intent.putExtra(STORED_DAMAGE_PARCEL, (Parcelable)getIntent().getParcelableExtra(STORED_DAMAGE_PARCEL));
    	// pass the flat car region and loading state back to the calling activity
    	intent.putExtra("current_region", mFlatCarRegion);
    	intent.putExtra("current_loading_state", mFlatCarLoadingState);
    	return intent;
	}

	/** Create a File for saving an image */
	private Uri getOutputMediaFileUri(CapturedPhoto capturedPhoto){	    
		// Millisecond timestamp with a fixed locale, giving a name of the form
		// Damage_yyyy-MM-dd_HH-mm-ss.SSS.jpg in the model folder.
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.UK).format(new Date());
		String imageName = "Damage_"+ timeStamp;	    
		File mediaFile = new File(Global.getModelFolder()  + "/", imageName + ".jpg"); 

		// set temporary (picture is stored encrypted to db later)
		Uri result = Uri.fromFile(mediaFile);
		// The stored URI stays a file URI so uri.getPath() yields the filesystem path that
		// getScaledBitmap and the delete rely on; only the camera receives the FileProvider URI.
		capturedPhoto.setUri(result);
		if (android.os.Build.VERSION.SDK_INT > 23) { // newer Android versions need a content URI from the FileProvider
			result = FileProvider.getUriForFile(this, "com.renmeza.model_v2.fileprovider", mediaFile);
		}
		return result;
	}
}
