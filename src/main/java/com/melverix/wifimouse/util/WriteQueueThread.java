/*
 * Funnels writes from any thread through one background writer, so messages reach their streams in
 * the order they were queued. writeAsync appends the stream, text and length under the lock and
 * wakes the writer. run drains the whole queue and then waits. getInstance creates and starts the
 * single writer on first use.
 */
package com.melverix.wifimouse.util;

import java.io.OutputStream;
import java.util.ArrayDeque;

public class WriteQueueThread extends Thread {

    private int length=0;
    private String text;

    private OutputStream os;

    private boolean stopped=false;

    static volatile WriteQueueThread instance;

    public static WriteQueueThread getInstance(){
        if(instance==null){
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new WriteQueueThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    public WriteQueueThread(){

    }

    private Object lock=new Object();

    //待写数据（流、文本、长度），按加入顺序写出
    private ArrayDeque<Object[]> queue=new ArrayDeque<Object[]>();

    //异步写入
    public void writeAsync(OutputStream os, String text, int length){
        // The writer holds this same lock while draining, so a caller blocks here until the
        // current batch of writes finishes.
        synchronized (lock) {//加锁不会造成UI卡顿吧
            queue.add(new Object[]{os, text, length});
            lock.notify();
        }
    }

    public void run() {
        while(true){
            if(stopped)
                break;
            synchronized (lock) {
                try {
                    //写出所有待写数据，没有待写数据时等待
                    while (!queue.isEmpty()) {
                        Object[] next = queue.poll();
                        os = (OutputStream) next[0];
                        text = (String) next[1];
                        length = (Integer) next[2];
                        // Only the first length bytes of the default-charset encoding are written;
                        // callers pass the string's character count.
                        os.write(text.getBytes(), 0, length);
                        os.flush();
                    }
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    //写失败只丢弃这一条，继续写后面的数据
                    continue;
                }
            }
        }
    }
}
