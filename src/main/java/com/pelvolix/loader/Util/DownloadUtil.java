package com.pelvolix.loader.Util;

import com.pelvolix.loader.ORMLite.main.TabHost03;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file with OkHttp on its own thread. The byte counters are also kept in
 * TabHost03.downloadfilesize and TabHost03.downloadfileoffset, which the screens read.
 */
public class DownloadUtil {
	/**
	 * One shared instance, so every download goes through the same OkHttpClient.
	 */
	private static DownloadUtil downloadUtil;
	private final OkHttpClient okHttpClient;

	public static DownloadUtil get() {
		if (downloadUtil == null) {
			downloadUtil = new DownloadUtil();
		}
		return downloadUtil;
	}

	private DownloadUtil() {
		okHttpClient = new OkHttpClient();
	}

	/**
	 * @param url      the file's address
	 * @param saveDir  the folder it is saved in, made when missing
	 * @param fileName the saved file's name
	 */
	public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
		Request request = new Request.Builder().url(url).build();
		// enqueue returns at once; the listener is called later on an OkHttp thread, not on the
		// caller's.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onDownloadFailed(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx answer writes no file and makes no folder; the response is closed
				// because its body is never read.
				if (!response.isSuccessful()) {
					response.close();
					listener.onDownloadFailed(new IOException("HTTP " + response.code() + " " + url));
					return;
				}
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, fileName);
				byte[] buf = new byte[8192];
				int len;
				long sum = 0;
				try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
					// contentLength is -1 when the server sends no length, and the percent then
					// stays 0. With a length, 4096 of 16384 bytes gives 25.
					long total = response.body().contentLength();
					// Both counters are reset before the first read, so readers see this file's
					// size with 0 bytes done, not the last file's numbers.
					TabHost03.downloadfilesize = (int) total;
					TabHost03.downloadfileoffset = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						sum += len;
						TabHost03.downloadfileoffset = (int) sum;
						listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0);
					}
					fos.flush();
				} catch (IOException e) {
					listener.onDownloadFailed(e);
					return;
				}
				listener.onDownloadSuccess(file);
			}
		});
	}

	public interface OnDownloadListener {
		void onDownloadSuccess(File file);

		/**
		 * @param progress the part downloaded, in percent
		 */
		void onDownloading(int progress);

		void onDownloadFailed(Exception e);
	}
}
