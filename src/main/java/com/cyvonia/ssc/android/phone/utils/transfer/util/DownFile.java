/*
 * Downloads one URL into the download folder and can resume a partial file. The constructor
 * derives a record file path from the MD5 of the file name. run reads a serialized Recorder from
 * that path to get the expected total length, requests only the missing byte range when a partial
 * file exists, and pipes the response through MyInputStream, which writes the file and reports
 * progress. The record is written before the body is streamed and is deleted once the bytes read
 * reach the response length. stop sets a cancel flag, reports failure and removes the task from
 * the app's controller.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.util;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Heads;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.MyInputStream;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Range;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Recorder;
import com.cyvonia.ssc.android.phone.utils.transfer.listener.FileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 断点续传下载文件
 */
public class DownFile implements Runnable {
    /**
     * Total length read from the record file; 0 when the record does not exist or cannot be read.
     */
    private int maxLength;  //文件最大下载长度
    private Recorder recorder;  //日志记录
    private String url;   //下载地址
    private String fileName; //文件名
    /**
     * Body length of this response from Content-Length, or -1 if the server did not send one; for
     * a 206 reply it covers only the requested range.
     */
    private int contentLen;  //文件总长度
    private MyInputStream ms; //输入流
    private FileListener fileListener;  //回调接口
    private Range range;  //指定下载长度
    private Toolkit tool;   //工具类
    private String threadId;
    private boolean isCancel = false;
    private ArrayList<Heads> heads;   //请求头
    private String recordFilePath;  //日志记录文件路径
    private int type;

    public DownFile(String url, String fileName, ArrayList<Heads> head, FileListener callback) {
        this.fileListener = callback;
        this.url = url;
        this.fileName = fileName;
        this.heads = head;
        String recordName = null;
        try {
            // ("" + fileName) turns a null name into the text "null" so hashing still works; if
            // MD5 is unavailable, recordName stays null.
            recordName = Toolkit.calMd5sumString(("" + this.fileName).getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //日志文件地址
        File recordFile = Toolkit.getDownDir();
        // When the record folder is missing, it is created and then looked up again.
        if(recordFile == null) {
            Toolkit.createDownRecorderFile(SSCApp.getInstance());
            recordFile = Toolkit.getDownDir();
        }
        recordFilePath = recordFile.getAbsolutePath() + "/" + recordName;
        this.tool = new Toolkit();
    }

    public void setThreadID(String threadid) {
        this.threadId = threadid;
    }

    @Override
    public void run() {
        // Must run before the request, because the Range is built from the saved total.
        maxLength = recoveryFromFile(); //当前保存的长度

        String filePath = FileUtils.getDownPathDir(SSCApp.getInstance().getTenant());
        if (StringUtil.isEmpty(filePath)) {
            fileListener.onFailure(null, "存储卡不存在");
            return;
        }
        int offset = 0;  //本地已下载的长度
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            // A task stopped before this point fails here without opening a connection and is
            // reported as a cancel.
            if (isCancel) {
                throw new InterruptedIOException();
            }
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // Ten minutes, in milliseconds.
            conn.setConnectTimeout(10 * 60 * 1000);  //设置超时时间
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", u.toString());
            conn.setRequestProperty("Charset", "UTF-8");
            //根据response的长度来创建文件
            File file = resolveInDir(filePath, fileName);
            // Example: a saved total of 1000 with 400 bytes on disk gives offset 400 and a range
            // from 400 to 999. A file already holding 1000 or more bytes restarts at 0 with a
            // range from 0 to 999.
            if (maxLength > 0) {
                if (file.exists()) {
                    offset = (int) file.length();
                    if (offset >= maxLength)
                        offset = 0;
                    this.range = new Range(offset, maxLength - 1);  //设置下载范围
                    conn.setRequestProperty("Range", this.range.toString());
                }
            }
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            this.setHeads(conn, heads);
            conn.connect();
            // Only 200 and 206 are accepted; any other code is reported with the server's message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                in = conn.getInputStream();
                // A 200 reply ignores the Range header and carries the whole file, written from 0.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                }
                this.contentLen = conn.getContentLength();  //获取本次响应长度
                int len = 0;
                // With a saved total and an existing file, writing resumes at offset and progress
                // counts against the saved total. If the file is gone, it is created, the record
                // is replaced with this response's length, and writing starts at 0.
                if (maxLength > 0) {
                    if (file.exists()) {
                        ms = new MyInputStream(in, fileListener, offset, maxLength, file);
                        len = tool.getBytesFromIS(ms);
                    } else {
                        file = createFile(fileName);
                        deleteRecordFile();
                        recordToFile();
                        ms = new MyInputStream(in, fileListener, 0, contentLen,file);
                        len = tool.getBytesFromIS(ms);
                    }
                } else {//整个下载
                    // First download: the record is saved with this response's length before
                    // streaming, so an interrupted run can resume next time.
                    recordToFile();
                    ms = new MyInputStream(in, fileListener, 0, contentLen,file);
                    len = tool.getBytesFromIS(ms);//下载
                }
                // len is compared with this response's length, not the full size, so a resumed 206
                // completes once its range is read. If len falls short, no callback is made and
                // the record stays for a later resume.
                if (len >= this.contentLen) {
                    //下载完成
                    deleteRecordFile();
                    fileListener.onSuccess(fileName, null);
                }
            } else {
                fileListener.onFailure(null, conn.getResponseMessage());
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException is reported as a cancelled download; any other error passes
            // the exception with no message.
            fileListener.onFailure(e, "取消下载");
        } catch (Exception e) {
            fileListener.onFailure(e, null);
        } finally {
            // Disconnects, then closes both streams; a failure while closing is only printed.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (in != null) {
                    in.close();
                }

                if (ms != null) {
                    ms.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建文件
     */
    public File createFile(String fileName) {
        // Returns null when the folder is unavailable (failure is reported to the listener only in
        // that case), when the name resolves outside the folder, or when the file cannot be
        // created.
        File file = null;
        String filePath = FileUtils.getDownPathDir(SSCApp.getInstance().getTenant());
        if (StringUtil.isEmpty(filePath)) {
            fileListener.onFailure(null, "存储卡不存在");
            return file;
        }
        try {
            file = resolveInDir(filePath, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (file == null || !file.exists()) {
            try {
                file.createNewFile();//创建文件，然后边写边输入
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * 在下载目录下定位文件，文件必须位于该目录之内
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        // Both paths are made canonical so "..", "." and symlinks resolve before the prefix check.
        // Appending the separator stops a sibling folder such as "down2" from matching "down".
        // Example: "../x" resolves outside the base and is rejected, and an empty name resolves to
        // the base itself and is rejected too.
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("文件名无效: " + name);
        }
        return new File(dir, name);
    }

    /**
     * 从文件里面恢复
     */
    private int recoveryFromFile() {
        // Any read or cast failure leaves res at 0, so the whole file is downloaded again;
        // recorder may then stay null, which recordToFile handles.
        int res = 0;
        try {
            File recordFile = new File(recordFilePath);
            if (recordFile.exists()) {
                FileInputStream fin = new FileInputStream(recordFile);
                try {
                    ObjectInputStream oin = new ObjectInputStream(fin);
                    recorder = (Recorder) oin.readObject();// 返回一个对象
                    oin.close();
                } finally {
                    fin.close();
                }
                if (recorder != null) {
                    res = (int) recorder.getMaxLength();
                }
            } else {
                recorder = new Recorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sets the flag that run checks before connecting and tells Toolkit to stop. The failure
     * callback fires here right away, so if run has not yet reached its check, it reports the
     * cancel a second time.
     */
    public void stop() {
        this.isCancel = true;
        tool.setStart(false);
        if (fileListener != null) {
            fileListener.onFailure(new InterruptedIOException(), "取消下载");
        }
        //从下载任务控制中移除
        try {
            if (this.threadId != null) {
                SSCApp.getInstance().getDownFileRunnableControlInst().removeTask(this.threadId);
            }
        } catch (Throwable throwable) { }
    }

    /**
     * 记录写入文件
     */
    private void recordToFile() {
        // Overwrites the record with the recorder carrying contentLen as its total; failures are
        // only printed, and the download goes on without resume data.
        try {
            File recordFile = new File(recordFilePath);
            if (!recordFile.exists()) {
                recordFile.createNewFile();
            }
            //记录下载大小
            if (this.recorder == null) {
                this.recorder = new Recorder();
            }
            this.recorder.setMaxLength(this.contentLen);
            FileOutputStream fout = new FileOutputStream(recordFile);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(this.recorder);
                oos.close();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除记录文件
     */
    private void deleteRecordFile() {
        // Called when a download finishes and before a fresh record replaces a stale one.
        try {
            File recordFile = new File(recordFilePath);
            if (recordFile.exists()) {
                recordFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置头部参数
     */
    private void setHeads(HttpURLConnection urlConnection, ArrayList<Heads> headsDatas) {
        // Applied after the default headers, so a caller header with the same name, such as
        // User-Agent, replaces the default value.
        if (headsDatas != null && headsDatas.size() > 0) {
            for (int i = 0; i < headsDatas.size(); i++) {
                String key = headsDatas.get(i).k;
                String value = headsDatas.get(i).v;
                urlConnection.setRequestProperty(key, value);
            }
        }
    }


}
