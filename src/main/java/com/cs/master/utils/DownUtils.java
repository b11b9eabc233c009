/*
 * Downloads a file into an app-specific csFile folder using three ranged MultiThread workers,
 * resuming from byte positions saved in AppPreference. A coordinator thread reads the content
 * length, computes each worker's range, starts the workers, and polls them once a second. Each
 * poll reports the running byte total through callback.onSuccess until it equals the length; the
 * file path is then reported through the same callback. State lives in static fields, so only one
 * download is tracked at a time. closeThread interrupts the coordinator and stops every worker.
 */
package com.cs.master.utils;

import android.app.Activity;

import com.cs.master.callback.CSMasterDownCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownUtils {
    /**
     * Total content length reported by the server, shared by the range setup and the polling loop.
     */
    private static int length;
    private static Thread thread;
    private static MultiThread[] threads;

    public static void MultiThreadDownload(final Activity activity, final String path, final CSMasterDownCallback callback) {
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    URLConnection connection = url.openConnection();
                    length = connection.getContentLength();
                    if (length <= 0) {//连接失败或大小未知
                        throw new IOException("no content length: " + path);
                    }
                    // The file is named after the URL's last path segment, falling back to
                    // update.apk when the URL has no slash. Example: ".../game_1.2.apk" is saved
                    // as game_1.2.apk.
                    String apkname = "update.apk";
                    int nIndex = path.lastIndexOf("/");
                    if (nIndex != -1) {
                        apkname = path.substring(nIndex + 1);
                    }

                    //路径、文件夹、文件、创建文件夹、创建文件、文件路径
                    File filesDir = activity.getExternalFilesDir(null);
                    File apkDir = new File(filesDir, "csFile");
                    if (!apkDir.exists()) {//如果文件夹不存在
                        apkDir.mkdirs();//创建文件夹
                    }

                    File downloadFile = new File(apkDir, apkname);
                    if (!downloadFile.exists()) {//判断文件是否存在
                        //当第一次下载的时候将isFrist改为false
                        AppPreference.getInstance(activity).putBoolean("isFrist",false);
                        downloadFile.createNewFile();//在文件夹中创建文件
                    }

                    long downloadedLength=0;

                    threads = new MultiThread[3];
                    for (int i=0;i<threads.length;i++){
                        // Each thread<i> preference holds the absolute byte position that worker
                        // reached. Subtracting the worker's range start, length/3*i, gives the
                        // bytes already done. Example: length 3000 and thread1 saved at 1500 give
                        // 1500 − 1000 = 500 bytes.
                        long threadlength = AppPreference.getInstance(activity).getLong("thread"+i,0);
                        if(threadlength != 0){
                            downloadedLength+=threadlength-(length/threads.length*i);
                        }
                    }

                    // If the saved progress already covers the whole length, no workers start and
                    // the file is reported finished at once.
                    if(downloadedLength<length) {



                        for (int i = 0; i < threads.length; i++) {//该循环开启三个线程

                            //读取配置中保存的该线程下载位置
                            long current = AppPreference.getInstance(activity).getLong("thread" + i, 0);
                            // The last worker ends at length, which absorbs the remainder of the
                            // integer division; the others end one byte before the next range
                            // starts. Example: length 1000 gives 0–332, 333–665 and 666–1000.
                            if (i == threads.length - 1) {
                                // A saved position of 0 means no progress, so the worker begins at
                                // its range start; otherwise it resumes from the saved position.
                                if(current == 0) {
                                    MultiThread multiThread = new MultiThread(activity, i, length / threads.length * (i), length, path, downloadFile.getAbsolutePath());
                                    multiThread.start();
                                    threads[i] = multiThread;
                                }else{
                                    MultiThread multiThread = new MultiThread(activity, i,current, length, path, downloadFile.getAbsolutePath());
                                    multiThread.start();
                                    threads[i] = multiThread;
                                }
                            }else{

                                if(current == 0) {
                                    MultiThread multiThread = new MultiThread(activity, i, length / threads.length * (i), length / threads.length * (i + 1) - 1, path, downloadFile.getAbsolutePath());
                                    multiThread.start();
                                    threads[i] = multiThread;
                                }else{
                                    MultiThread multiThread = new MultiThread(activity, i, current, length / threads.length * (i + 1) - 1, path, downloadFile.getAbsolutePath());
                                    multiThread.start();
                                    threads[i] = multiThread;
                                }
                            }
                        }

                        boolean flag = true;

                        // Interrupting the coordinator through closeThread ends this loop without
                        // any success or failure callback.
                        while (flag && !thread.isInterrupted()) {
                            long sum = 0;
                            boolean alive = false;
                            for (MultiThread part : threads) {
                                alive |= part.isAlive();
                                sum += part.getSum();
                            }
                            // downloadedLength, from earlier sessions, is added to the workers'
                            // sums to give the total that is reported.
                            sum += downloadedLength;
                            // The same onSuccess later receives the file path, so the receiver
                            // must tell a numeric count apart from a path.
                            callback.onSuccess(sum + "");//回调多个线程已下载的字节总和
                            if (sum == length) {
                                flag = false;
                            } else if (!alive && !thread.isInterrupted()) {//线程都已结束但未下载完
                                // When every worker has finished but the total is short, the
                                // download fails through onFailed instead of polling forever.
                                throw new IOException("download stopped at " + sum + " of " + length);
                            }
                            Thread.sleep(1000);
                        }
                    }

                    // Completion is skipped if the coordinator was interrupted, which leaves the
                    // saved positions in place for a later resume.
                    if(!thread.isInterrupted()) {
                        // updataFile records the finished package path. Resetting every worker
                        // position to 0 makes the next download start from scratch.
                        AppPreference.getInstance(activity).putString("updataFile", downloadFile.getAbsolutePath());
                        //更新后应当将之前参数配置重新清空
                        for (int i = 0; i < threads.length; i++) {
                            AppPreference.getInstance(activity).putLong("thread" + i, 0);
                        }
                        AppPreference.getInstance(activity).putBoolean("isFrist", true);
                        callback.onSuccess(downloadFile.getAbsolutePath());

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.onFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * 退出某个升级或者下载
     */
    public static void closeThread() {
        // Does nothing before any download has created the workers array. Workers are stopped both
        // through setFlag(false) and by interrupt.
        if (threads != null) {
            if (threads.length > 0) {
                thread.interrupt();
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null) {
                        threads[i].setFlag(false);
                        threads[i].interrupt();
                    }
                }
            }
        }
    }
}
