/*
 * Uploads form fields and image files to a server as a multipart/form-data POST on a background
 * thread, reporting progress and the server's reply to an UploadListener. upload builds a fresh
 * uploader holding that call's URL, fields, files and listener and starts its UploadTask. The task
 * compresses each image to JPEG, stores the total body size in the static bodyLength, opens the
 * connection through the singleton, then streams the field parts, each file part and the closing
 * boundary. Progress and completion travel through a Handler, so listener callbacks run on the
 * thread that called upload; a failure reports completion with null.
 */
package com.fenbetor.android.http.uploadFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.utils.DebugLogger;
import com.fenbetor.android.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class FileUploader {
    /**
     * Entry-point singleton; upload tasks also open their connections through it.
     */
    private static FileUploader instance;
    private UploadTask uploadTask;
    private String uploadUrl; //文件上传目标服务器地址
    private Map<String, String> params; //附加参数列表
    private FormFile[] files;  //要上传的文件
    private UploadListener listener;
    /**
     * Total request body size in bytes, static so all uploaders share it; it must be set before
     * createPostConnection reads it, and it is the total passed to onProgress.
     */
    private static int bodyLength = 0;
    /**
     * Each part opens with "--" plus this value; the closing marker is that same line followed by
     * "--" and CRLF.
     */
    final String boundary = "---------------------------7da2137580612";
    final String contentType = "multipart/form-data";
    final String closingBoundary = "-----------------------------7da2137580612--\r\n";
    private static Context appContext;

    private static final int PUBLISH_UPLOAD_PROGRESS = 11;
    private static final int PUBLISH_COMPLETE = 10;

    public FileUploader() {
    }

    /**
     * Stores the given context on every call, even when the instance already exists, because token
     * lookups in createPostConnection use it.
     */
    public static FileUploader getInstance(Context mContext) {
        appContext = mContext;
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    public void upload(String uploadURL, Map<String, String> params, FormFile[] files, UploadListener listener) {
        String uploadUrl = uploadURL;
        // Relative paths are appended to the configured base URL; anything starting with "http" is
        // used as is.
        if (!uploadUrl.startsWith("http")) {
            uploadUrl = AppConfig.current.getBaseUrl() + uploadUrl;
        }
        // Per-call state lives on a new uploader rather than on the singleton, so each upload
        // keeps its own fields, files, listener and Handler. That Handler binds to the calling
        // thread's Looper, so upload must be called from a thread that has one.
        FileUploader uploader = new FileUploader();
        uploader.params = params;
        uploader.files = files;
        uploader.uploadUrl = uploadUrl;
        uploader.listener = listener;
        uploader.uploadTask = uploader.new UploadTask();
        // Argument 0 selects the multipart file upload in performUpload.
        uploader.uploadTask.execute(0);
    }

    /**
     * 上传文件到服务器：上传到url
     */
    private HttpURLConnection createPostConnection(String urlPath)
            throws IOException {
        //统一资源
        URL url = new URL(urlPath);
        //链接类的实例，并没有进行实际的连接
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        //设置超时的时间
        connection.setReadTimeout(100000);

        // Both timeouts are 100000 ms, that is 100 seconds.
        connection.setConnectTimeout(100000);
        // 设置允许输入、输出，固定长度的流模式，不使用缓存
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The body must come to exactly bodyLength bytes, so the length computed in uploadFiles
        // has to match every byte it writes.
        connection.setFixedLengthStreamingMode(bodyLength);
        connection.setUseCaches(false);
        // Both branches add the token header whenever the stored token is non-empty, so login
        // state does not change the outcome.
        if (UserManager.getInstance(appContext).isLoggedIn()) {
            if (StringUtils.isNotEmpty(UserManager.getInstance(appContext).getToken())) {
                connection.setRequestProperty("token", UserManager
                        .getInstance(appContext).getToken());
            }
        } else {
            if (StringUtils.isNotEmpty(UserManager.getInstance(appContext).getToken())) {
                connection.setRequestProperty("token", UserManager
                        .getInstance(appContext).getToken());
            }
        }
        //设置请求为post
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Length", String
                .valueOf(bodyLength));
        // 设置内容类型
        connection.setRequestProperty("Content-Type", contentType
                + ";boundary=" + boundary);
        return connection;
    }

    /**
     * 创建未设置请求属性的链接
     */
    private HttpURLConnection createConnection(String urlPath)
            throws IOException {
        //统一资源
        URL url = new URL(urlPath);
        //链接类的实例，并没有进行实际的连接
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        return connection;
    }

    /**
     * 以参数Map来构造要提交的文本
     *
     * @param params
     */
    private String buildTextEntity(Map<String, String> params) {
        return buildEntity(params, null);
    }

    /**
     * 以参数Map及文件描述来构造要提交的文本
     *
     * @param params
     */
    private String buildEntity(Map<String, String> params, FormFile[] files) {
        StringBuilder textEntity = new StringBuilder();
        // Each field becomes one part: a boundary line, a Content-Disposition line with the key, a
        // blank line, then the value and CRLF. params must not be null.
        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator
                    .next();
            textEntity.append("--");
            textEntity.append(boundary);
            textEntity.append("\r\n");
            textEntity.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n");
            textEntity.append(entry.getValue());
            textEntity.append("\r\n");
        }
        if (files != null && files.length > 0) {
            for (FormFile formFile : files) {
                // A file whose description is present and flagged as needed adds an extra part
                // named imageDesc that carries the description's string form.
                if (formFile.getFileDesc() != null && formFile.getFileDesc().isNeed()) {
                    textEntity.append("--");
                    textEntity.append(boundary);
                    textEntity.append("\r\n");
                    textEntity.append("Content-Disposition: form-data; name=\"imageDesc\"\r\n\r\n");
                    textEntity.append(formFile.getFileDesc());
                    textEntity.append("\r\n");

                }
            }
        }
        return textEntity.toString();
    }

    /**
     * 获取文本编码后的字节长度
     */
    private int byteLength(String text) {
        // Uses the default charset, the same one used when the text is written, so the count
        // matches the bytes sent.
        return text.getBytes().length;
    }

    /**
     * For each file, adds the bytes of its part header to the bytes of its data. The extra CRLF in
     * the header stands for the CRLF that uploadFiles writes after the data, so both sides count
     * the same bytes. Returns 0 when files is null.
     */
    private int computeFileDataLength(FormFile[] files, ByteArrayOutputStream[] cBaos) {
        int length = 0;
        if (files != null) {
            for (int i = 0; i < cBaos.length; i++) {
                FormFile file = files[i];
                StringBuilder fileExplain = new StringBuilder();
                fileExplain.append("--");
                fileExplain.append(boundary);
                fileExplain.append("\r\n");
                fileExplain.append("Content-Disposition: form-data;name=\""
                        + file.getParameterName() + "\";filename=\""
                        + file.getFilname() + "\"\r\n");
                fileExplain.append("Content-Type: " + file.getContentType()
                        + "\r\n\r\n");
                fileExplain.append("\r\n");
                length += fileExplain.toString().getBytes().length;
                ByteArrayOutputStream mByteOutputStream = cBaos[i];
                if (mByteOutputStream != null) {
                    // The data length is the compressed JPEG size, which is 0 when the image could
                    // not be decoded.
                    int size = mByteOutputStream.toByteArray().length;
                    length += size;
                } else {
                    // Without a compressed stream, the raw file size is counted instead.
                    length += file.getFileSize();
                }
            }
        }
        return length;
    }

    /**
     * 图片压缩
     */
    private ByteArrayOutputStream[] compressImages(FormFile[] files) {
        // Returns null for null files, otherwise one stream per file at the same index.
        ByteArrayOutputStream[] cByteOutputStream = null;
        if (files != null) {
            cByteOutputStream = new ByteArrayOutputStream[files.length];
            for (int i = 0; i < files.length; i++) {
                FormFile file = files[i];
                DebugLogger.log("----文件地址", file.getFile().toString());
                Bitmap mbitmap = BitmapFactory.decodeFile(file.getFile()
                        .toString());
                // A stream is created even when decoding fails; it stays empty, so that file part
                // is sent with no data.
                cByteOutputStream[i] = new ByteArrayOutputStream();
                if (mbitmap != null) {
                    // JPEG at quality 30; the bitmap is recycled right after to free its pixels.
                    mbitmap.compress(Bitmap.CompressFormat.JPEG, 30,
                            cByteOutputStream[i]);
                    mbitmap.recycle();
                }
            }
        }
        return cByteOutputStream;
    }

    // 定义更新UI的消息
    private Handler handler = new Handler() {
        // Runs on the Looper of the thread that created this uploader. A progress message reports
        // the bytes sent so far against the current bodyLength, and a completion message passes
        // the reply text or null.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUBLISH_UPLOAD_PROGRESS:
                    listener.onProgress(msg.arg1, bodyLength);
                    break;
                case PUBLISH_COMPLETE:
                    listener.onComplete((String) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };

    class UploadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            return performUpload(params);

        }

        @Override
        protected void onPostExecute(String result) {

            // Both AsyncTask callbacks forward to hooks that do nothing here; the listener is
            // served only by the handler messages.
            handleResult(result);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            handleProgress(values);

        }

        /**
         * 文件上传处理
         * <p>
         * 该方法在后台线程中执行
         *
         * @param params
         * @return 将服务器上传成功后的返回信息传递给onPostExecute方法
         */
        protected String performUpload(Integer... params) {
            // Code 0 sends fields and files, and code 1 sends fields only; an IOException is
            // printed and then falls through like an unknown code.
            switch (params[0]) {
                case 0:
                    try {
                        return uploadFiles(uploadUrl, FileUploader.this.params,
                                files);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        return uploadText(uploadUrl, FileUploader.this.params);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            // Reached only after a failure or an unknown code: the listener gets onComplete(null)
            // and the task result is null.
            handler.sendMessage(handler.obtainMessage(PUBLISH_COMPLETE, null));
            return null;

        }

        /**
         * 结果处理（上传完毕或被取消后）
         *
         * @param result
         */
        protected void handleResult(String result) {

        }

        /**
         * 处理进度更新
         *
         * @param values 第一个值为取得的最新进度
         */
        protected void handleProgress(Integer... values) {

        }

        private String uploadText(String actionUrl, Map<String, String> params)
                throws IOException {

            String textEntity = buildTextEntity(params);

            // The body here is the field parts plus the closing boundary.
            bodyLength = textEntity.toString().getBytes().length
                    + closingBoundary.getBytes().length;

            HttpURLConnection conn = instance
                    .createConnection(actionUrl);

            // writing the data
            OutputStream outputStream = conn.getOutputStream();

            outputStream.write(textEntity.toString().getBytes());

            // This progress goes to onProgressUpdate and the empty handleProgress; the listener
            // sees only the handler message below.
            publishProgress(textEntity.toString().getBytes().length);

            outputStream.write(closingBoundary.getBytes());

            handler.sendMessage(handler.obtainMessage(
                    PUBLISH_UPLOAD_PROGRESS, bodyLength, 0));
            outputStream.flush();
            outputStream.close();

            String result = readResponse(conn);
            handler.sendMessage(handler.obtainMessage(PUBLISH_COMPLETE, result));
            return result;
        }

        /**
         * 直接通过HTTP协议提交数据到服务器,实现multipart/form-data表单提交功能
         *
         * @param actionUrl 上传的服务器的路径
         * @param params    请求参数
         * @param files     图片文件
         * @return 返回响应的内容
         * @throws IOException
         */
        private String uploadFiles(String actionUrl, Map<String, String> params,
                                   FormFile[] files) throws IOException {
            int alreadyUploadLength = 0;
            // Compression runs first because the compressed sizes set the body length that the
            // connection is fixed to.
            ByteArrayOutputStream[] cByteOutputStream = compressImages(files);

            //文件总长度
            int filesLength = computeFileDataLength(files, cByteOutputStream);
            //构造文本字段数据
            String textEntity = buildEntity(params, files);
            //文本字段长度
            int textLength = byteLength(textEntity);
            //计算传送的参数总长度

            bodyLength = textLength + filesLength + closingBoundary.getBytes().length;

            // bodyLength must already hold the full size here; for example, 200 text bytes plus
            // one 120-byte file header and 5000 compressed bytes gives 5320 plus the bytes of the
            // closing boundary.
            HttpURLConnection conn = instance
                    .createPostConnection(actionUrl);

            OutputStream outputStream = conn.getOutputStream();

            outputStream.write(textEntity.toString().getBytes());
            // Progress counts the bytes written so far; after the text parts it equals textLength.
            alreadyUploadLength += textLength;


            handler.sendMessage(handler.obtainMessage(
                    PUBLISH_UPLOAD_PROGRESS, alreadyUploadLength, 0));

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    FormFile file = files[i];
                    ByteArrayOutputStream mByteOut = cByteOutputStream[i];
                    StringBuilder fileEntity = new StringBuilder();
                    fileEntity.append("--");
                    fileEntity.append(boundary);
                    fileEntity.append("\r\n");
                    fileEntity.append("Content-Disposition: form-data;name=\""
                            + file.getParameterName() + "\";filename=\""
                            + file.getFilname() + "\"\r\n");
                    fileEntity.append("Content-Type: " + file.getContentType()
                            + "\r\n\r\n");
                    outputStream.write(fileEntity.toString().getBytes());

                    // The header written here lacks the trailing CRLF that computeFileDataLength
                    // counted; that CRLF is written after the data.
                    alreadyUploadLength += fileEntity.toString().getBytes().length;
                    // 发送图片数据
                    InputStream isBm = new ByteArrayInputStream(mByteOut.toByteArray());
                    // Copies the compressed bytes in 10240-byte chunks and posts progress after
                    // each one, so a 25000-byte image yields three messages.
                    if (isBm != null) {
                        byte[] bufferOut = new byte[10240];
                        int bytes = 0;
                        long fileBytes = 0;
                        Log.e("上传文件的大小", "filesName:" + file.getFilname() + "-size:" + file.getFileSize() + "");
                        while ((bytes = isBm.read(bufferOut, 0, 10240)) != -1) {
                            outputStream.write(bufferOut, 0, bytes);
                            alreadyUploadLength += bytes;
                            fileBytes = fileBytes + bytes;
                            handler.sendMessage(handler.obtainMessage(
                                    PUBLISH_UPLOAD_PROGRESS, alreadyUploadLength, 0));
                        }

                        Log.e("上传文件的实际大小", "filesName:" + file.getFilname() + "-size:" + fileBytes + "");
                        isBm.close();
                    }


                    // 请求结束标志
                    outputStream.write("\r\n".getBytes());

                    // With this CRLF, the bytes written for the file match what
                    // computeFileDataLength counted for it.
                    alreadyUploadLength += "\r\n".getBytes().length;


                }

            }


            // Counted before writing, so the last progress message equals bodyLength when all the
            // lengths agree.
            alreadyUploadLength += closingBoundary.getBytes().length;
            handler.sendMessage(handler.obtainMessage(
                    PUBLISH_UPLOAD_PROGRESS, alreadyUploadLength, 0));

            // 发送结束标记
            outputStream.write(closingBoundary.getBytes());


            outputStream.flush();
            outputStream.close();


            // 读取返回数据
            String result = readResponse(conn);
            // On success the reply goes to the listener through the handler and is also returned
            // to onPostExecute.
            handler.sendMessage(handler.obtainMessage(PUBLISH_COMPLETE, result));
            return result;
        }

        /**
         * 读取返回数据
         */
        private String readResponse(HttpURLConnection conn) throws IOException {
            // Reads the whole reply into a buffer that grows from 5000 bytes and decodes it as
            // UTF-8; reading the input stream is what waits for the server's response.
            InputStream in = conn.getInputStream();
            byte[] tempbuffer = new byte[1024];
            int temp = 0;
            ByteArrayBuffer baf = new ByteArrayBuffer(5000);
            while ((temp = in.read(tempbuffer)) != -1) {
                baf.append(tempbuffer, 0, temp);
            }
            String result = new String(baf.buffer(), 0, baf.length(), "utf-8");
            in.close();
            return result;
        }

    }

    /**
     * 上传处理监听器
     */
    public interface UploadListener {
        /**
         * 处理上传进度的变化
         *
         * @param uploadSize 已上传的字节数
         * @param totalSize  总字节数（估计值）
         */
        void onProgress(int uploadSize, int totalSize);

        /**
         * 当表单数据提交完毕时调用（上传失败时result为null）
         * <p>
         * 在此方法中根据result的值处理相关逻辑
         *
         * @param result
         */
        void onComplete(String result);

    }

}
