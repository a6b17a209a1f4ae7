/*
 * Packs the app database with every file in the Logs folder into one zip, and Errors.txt into a
 * second zip when it exists, then posts each archive over HTTP while a progress dialog shows a
 * percentage. compressAndUpload starts an outer task, which pauses periodic work and runs a
 * compression task. If compression records no exception, the outer task then runs an upload task.
 * The two inner tasks send percentages through a shared blocking queue and finish with the value
 * 101, which stops the outer task's reading loop. Shared fields carry byte counters, the archives
 * to send, the last exception and the cancel flag between the tasks, and every outcome ends with
 * the zips deleted.
 */
package com.renmeza.model_v2_tools.diagnostic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.ServiceRouting;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dialogs.AlertDialogFragment;
import com.renmeza.model_v2.ksoap.ServiceConnectionSE2;
import com.renmeza.model_v2.tasks.PeriodicRoutine;
import com.renmeza.model_v2.tasks.TaskService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DiagnosticDataUploader
{
	/**
	 * Buffer size in bytes for zipping, CRC computation and buffered file reads.
	 */
	private static final int BUFFER = 8192;

	private Activity mActivity;
	private Context mContext;
	/**
	 * Last failure recorded by either inner task; cleared in onPreExecute and used by
	 * onPostExecute to choose the dialog.
	 */
	private Exception mLastException;
	/**
	 * Archives produced by compression, read later by the upload task.
	 */
	private File mDbFileToUpload;
	private File mErrorsFileToUpload;

	private File mDbZipFile;
	private File mErrorsZipFile;

	/**
	 * Byte counters shared by both phases; each inner task resets them to zero in its finally
	 * block so the next phase restarts its percentage at zero.
	 */
	private int mTotalFilesSize = 0;
	private int mProcessedFileSize = 0;
	/**
	 * Kept in a field so the back-key handler can disconnect the upload in progress from another
	 * thread.
	 */
	private HttpURLConnection mConnection;
	/**
	 * Set by the back key during upload; it stops the database upload after the errors upload,
	 * suppresses every result dialog and is reset in onPostExecute.
	 */
	private boolean mDataUploadCanceled;
	private ProgressDialog mProgressDialog;
	/**
	 * Value 101 (MAX_PROGRESS + 1) is never a real percentage, so the queue uses it as the
	 * end-of-phase marker.
	 */
	private static final int MAX_PROGRESS = 100;


	public DiagnosticDataUploader(Activity activity)
	{
		mContext = activity;
		mActivity = activity;
	}

	public void compressAndUpload()
	{
		DataUploaderTask task = new DataUploaderTask();
		task.execute();
	}

	/**
	 * Null checks cover a run without Errors.txt, where no errors zip was ever assigned.
	 */
	private void deleteZipFiles()
	{
		if (mDbZipFile != null && mDbZipFile.exists())
		{
			mDbZipFile.delete();
		}

		if (mErrorsZipFile != null &&  mErrorsZipFile.exists())
		{
			mErrorsZipFile.delete();
		}
	}

	private class DataUploaderTask extends  AsyncTask<Void, Integer, Void>
	{
		private String mDialogMessage = "";
		/**
		 * Receives the percentages and the final 101 from whichever inner task is running.
		 */
		private LinkedBlockingQueue<Integer> mTaskQueue = new LinkedBlockingQueue<>();
		/**
		 * Set when compression recorded an exception, so the upload phase was skipped.
		 */
		boolean mShowErrorDialog = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Clears results of an earlier run, since one uploader can start several tasks.
			mLastException = null;
			mDbFileToUpload = null;
			mErrorsFileToUpload = null;
			mConnection = null;

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(MAX_PROGRESS);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(R.string.please_wait);
			mProgressDialog.setMessage("" + mActivity.getString(R.string.compressing_data_));
			// Back cannot dismiss the dialog; the key listener below decides what back does
			// instead.
			mProgressDialog.setCancelable(false);

			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
					{
						// If user tries to cancel dialog
						if (mConnection != null)
						{
							mDataUploadCanceled = true;
							// Android forbids network calls on the main thread, so disconnect runs
							// on a new thread; the blocked stream calls in uploadData then fail
							// and record an exception that onPostExecute discards.
							Thread thread = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									mConnection.disconnect();
								}
							});

							thread.start();
						}

						return true;
					}

					return false;
				}
			});

			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				PeriodicRoutine.pauseAndAwaitRoutine();
				TaskService.pause();

				mDialogMessage = mActivity.getString(R.string.compressing_data_);
				CompressDiagnosticData compressDiagnosticData = new CompressDiagnosticData(mTaskQueue);
				// The outer task occupies the default serial executor, so a nested execute() would
				// wait behind it while take() waits for progress; the thread pool lets both run.
				compressDiagnosticData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				int progress = 0;
				while (true)
				{
					try
					{
						// If interrupted, progress keeps its previous value, which is published
						// again before waiting for the next one.
						progress = mTaskQueue.take();
					} catch (InterruptedException e)
					{
						EventManager.logException(e);
					}

					if (progress == (MAX_PROGRESS + 1))
					{
						break;
					}

					publishProgress(progress);
				}

				// At this point only compression could have set mLastException, so null means both
				// zips were written.
				if (mLastException == null)
				{
					UploadDiagnosticData uploadDiagnosticData = new UploadDiagnosticData(mTaskQueue);
					mDialogMessage = mActivity.getString(R.string.uploading_data_);
					uploadDiagnosticData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					while (true)
					{
						try
						{
							progress = mTaskQueue.take();
						} catch (InterruptedException e)
						{
							EventManager.logException(e);
						}

						if (progress == (MAX_PROGRESS + 1))
						{
							break;
						}

						publishProgress(progress);
					}
				}
				else
				{
					mShowErrorDialog = true;
				}
			}
			finally
			{
				// Runs even if an exception escapes, so periodic work and the task service are
				// never left paused.
				PeriodicRoutine.startRoutine();
				TaskService.resume();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// The message is refreshed on every tick because mDialogMessage changes between phases
			// on the background thread.
			mProgressDialog.setMessage(mDialogMessage);
			int progress = values[0];
			mProgressDialog.setProgress(progress);

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			mProgressDialog.dismiss();

			// A cancelled upload ends quietly; the exception caused by the forced disconnect is
			// dropped.
			if (mDataUploadCanceled)
			{
				mDataUploadCanceled = false;
				mLastException = null;
			}
			else if (mLastException == null && !mShowErrorDialog)
			{
				// The logs are already inside the database zip, so after a successful upload the
				// folder is removed.
				File diagnosticFolder = new File(mContext.getFilesDir() + "/Logs");
				if (diagnosticFolder.exists())
				{
					Utils.deleteFolderAndContents(diagnosticFolder);
				}

				int icon = android.R.drawable.ic_dialog_info;
				AlertDialogFragment fragment = AlertDialogFragment.newInstance(mContext, R.string.uploading_success, R.string.completed, icon);
				fragment.show(((Activity) mContext).getFragmentManager(), "successUploadingFragment");
			}
			else
			{
				String message = String.format(mContext.getString(R.string.uploading_error), mLastException.getMessage());
				AlertDialogFragment fragment = AlertDialogFragment.newInstance(message, mContext.getString(R.string.error), R.drawable.ic_action_warning);
				fragment.show(((Activity) mContext).getFragmentManager(), "errorUploadingFragment");
			}

			// Archives are deleted whatever the outcome, after any dialog is shown.
			deleteZipFiles();
		}

		@Override
		protected void onCancelled(Void aVoid)
		{
			super.onCancelled(aVoid);
		}
	}

	private class CompressDiagnosticData extends AsyncTask<Void, Void, Void>
	{
		private LinkedBlockingQueue<Integer> mQueue;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();


		}

		public CompressDiagnosticData(LinkedBlockingQueue<Integer> queue)
		{
			mQueue = queue;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				processData();
			}
			finally
			{
				// The reset and the 101 marker run even if processData throws, so the outer loop
				// never waits forever.
				mTotalFilesSize = 0;
				mProcessedFileSize = 0;
				mQueue.offer(MAX_PROGRESS + 1);
			}

			return null;
		}

		private void processData()
		{
			// Get a File reference to the Sqlite database
			Date currentDate = Global.getCurrentTime();
			// A fixed locale keeps the digits in the timestamp the same on every device.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.UK);

			File dbFile = new File(Global.getDbPath(mContext));

			File errorsFile = new File(mContext.getFilesDir() + File.separator + "Errors.txt");

			String zipFileName = String.format("MoDelData_%1$s_%2$s_Android_%3$s", Global.getIMEI(), formatter.format(currentDate), Global.getOsVersion());
			// Every character other than letters, digits, dot and hyphen becomes an underscore, so
			// a version text "8.1 beta" becomes "8.1_beta".
			zipFileName = zipFileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

			String errorZipFileName = zipFileName + "_ERROR_FILE";

			mDbZipFile = new File(Global.getModelFolder() + "/" + zipFileName  + ".zip");

			// Add DB space
			mTotalFilesSize += dbFile.length();

			if (errorsFile.exists())
			{
				mTotalFilesSize += errorsFile.length();
			}

			// The database zip holds the database and the logs; the errors file gets its own
			// archive with the _ERROR_FILE suffix.
			mDbFileToUpload = compressData(dbFile, mDbZipFile, true);

			if (errorsFile.exists())
			{
				mErrorsZipFile = new File(Global.getModelFolder() + "/" + errorZipFileName  + ".zip");
				mErrorsFileToUpload = compressData(errorsFile, mErrorsZipFile, false);
			}
		}

		/**
		 * Returns zipFile even when zipping failed; the failure is only visible through
		 * mLastException.
		 */
		private File compressData(final File fileToCompress, File zipFile, boolean includeLogs)
		{
			if (includeLogs)
			{
				// Logs
				File logsFolder = new File(mContext.getFilesDir() + "/Logs");
				List<File> logs = new ArrayList<>();
				if (logsFolder.exists())
				{
					logs = Utils.getFilesFromFolder(logsFolder);

					// Add diagnostic space
					for (File file : logs)
					{
						mTotalFilesSize += file.length();
					}
				}

				// Add DB to list of files
				logs.add(fileToCompress);

				// Zip it!!!
				zipFiles(logs, zipFile);

				return zipFile;
			}
			else
			{
				final ArrayList<File> files = new ArrayList<File>()
				{{
					add(fileToCompress);
				}};

				zipFiles(files, zipFile);

				return zipFile;
			}
		}

		/**
		 * Entries use the bare file name, so two files with the same name make putNextEntry throw
		 * a ZipException, which is caught as an IOException.
		 */
		public void zipFiles(List<File> files, File zipFile)
		{
			ZipOutputStream out = null;
			BufferedInputStream origin = null;
			try
			{
				FileOutputStream dest = new FileOutputStream(zipFile);
				out = new ZipOutputStream(new BufferedOutputStream(dest));

				byte data[] = new byte[BUFFER];

				for (File file : files)
				{
					FileInputStream fi = new FileInputStream(file);
					origin = new BufferedInputStream(fi, BUFFER);

					ZipEntry entry = new ZipEntry(file.getName());
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1)
					{
						out.write(data, 0, count);

						// Add to total
						mProcessedFileSize += count;

						// Multiplying in long avoids int overflow; for example, 500,000 of
						// 2,000,000 bytes gives 500000 * 100 / 2000000 = 25.
						mQueue.offer((int) ((long) mProcessedFileSize * MAX_PROGRESS / mTotalFilesSize));
					}
					origin.close();
				}

				out.close();
			}
			catch (FileNotFoundException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			catch (IOException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			finally
			{
				// Also closes the streams when an exception skipped the close calls above.
				Utils.closeQuietly(origin);
				Utils.closeQuietly(out);
			}
		}
	}

	private class UploadDiagnosticData extends AsyncTask<Void, Void, Void>
	{
		private LinkedBlockingQueue<Integer> mQueue;

		/**
		 * Connect timeout is three minutes; the read timeout allows thirty minutes for the server
		 * reply.
		 */
		private static final int TIMEOUT = 180000;
		private static final int TIMEOUT_RW = 1800000; //30min

		public UploadDiagnosticData(LinkedBlockingQueue<Integer> queue)
		{
			mQueue = queue;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				// Totals are the archive sizes only, so upload percentages start again from zero.
				mTotalFilesSize += mDbFileToUpload.length();

				if (mErrorsFileToUpload != null)
				{
					mTotalFilesSize += mErrorsFileToUpload.length();

					// The errors archive is sent before the database archive. A failure here is
					// recorded, but the database upload is still attempted unless the user cancelled.
					uploadData(mErrorsFileToUpload);
				}

				// Checked between the two uploads so a cancel during the errors upload also skips
				// the database.
				if (!mDataUploadCanceled)
				{
					uploadData(mDbFileToUpload);
				}

				return null;
			}
			finally
			{
				mTotalFilesSize = 0;
				mProcessedFileSize = 0;
				mQueue.offer(MAX_PROGRESS+1);
			}
		}

		private void uploadData(File fileToUpload)
		{
			BufferedInputStream origin = null;
			BufferedReader streamReader = null;
			try
			{
				String urlString = ServiceRouting.getPdaDiagnosticDataUploadUrl();

				// Stored in the field so the back-key handler can reach it.
				mConnection = ServiceConnectionSE2.openConnection(urlString);

				mConnection.setRequestMethod("POST");

				mConnection.setConnectTimeout(TIMEOUT);
				mConnection.setReadTimeout(TIMEOUT_RW);

				Utils.fillMetadataHeaders(mConnection);

				mConnection.setRequestProperty("Content-Type", "application/zip");
				mConnection.setRequestProperty("KeepAlive", "true");
				mConnection.setRequestProperty("FileName", fileToUpload.getName());
				// Compute a CRC and send it alongside the file to check its validity
				CRC32 crc32 = new CRC32();

				byte data[] = new byte[BUFFER];

				FileInputStream fi = new FileInputStream(fileToUpload);
				origin = new BufferedInputStream(fi, BUFFER);

				int count;
				origin.mark(Integer.MAX_VALUE);
				while ((count = origin.read(data, 0, BUFFER)) != -1)
				{
					crc32.update(data, 0, count);
					mProcessedFileSize += count;
					mQueue.offer((int) ((long) mProcessedFileSize * MAX_PROGRESS / mTotalFilesSize));
				}

				long crc = crc32.getValue();
				// Headers must be set before connect(), since HttpURLConnection rejects request
				// properties once connected.
				mConnection.setRequestProperty("CRC", String.valueOf(crc));
				origin.close();

				String fileExtension = Utils.getFileExtension(fileToUpload.getName());

				mConnection.setRequestProperty("FileExtension", fileExtension);
				mConnection.setDoInput(true);
				mConnection.setDoOutput(true);

				mConnection.connect();

				// The second pass reads the entire archive into memory and writes it in one call.
				byte[] reportBytes = Utils.ReadBytesFromFile(fileToUpload);

				DataOutputStream request = new DataOutputStream(mConnection.getOutputStream());
				request.write(reportBytes);
				request.flush();
				request.close();

				InputStream responseStream = mConnection.getInputStream();

				streamReader = new BufferedReader(new InputStreamReader(responseStream));
				StringBuilder responseStrBuilder = new StringBuilder();

				String inputStr;
				// readLine drops line breaks, so a body of "OK" followed by a newline still
				// matches.
				while ((inputStr = streamReader.readLine()) != null)
				{
					responseStrBuilder.append(inputStr);
				}

				streamReader.close();

				String result = responseStrBuilder.toString();
				// Any other reply, including an empty one, becomes the message of the recorded
				// exception.
				if (!"OK".equals(result))
				{
					throw new Exception(result);
				}
			}
			catch (MalformedURLException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			catch (FileNotFoundException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			catch (ProtocolException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			catch (IOException e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			catch (Exception e)
			{
				mLastException = e;
				EventManager.logException(e);
			}
			finally
			{
				Utils.closeQuietly(origin);
				Utils.closeQuietly(streamReader);
				if (mConnection != null)
				{
					// Runs after success or failure so each upload ends with its connection
					// disconnected.
					mConnection.disconnect();
				}
			}
		}
	}
}
