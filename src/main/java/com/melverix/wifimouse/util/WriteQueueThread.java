package com.melverix.wifimouse.util;

import java.io.OutputStream;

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

    //异步写入
    public void writeAsync(OutputStream os, String text, int length){
        synchronized (lock) {//加锁不会造成UI卡顿吧
            this.text = text;
            this.os = os;
            this.length = length;
            lock.notify();
        }
    }

    public void run() {
        while(true){
            if(stopped)
                break;
            synchronized (lock) {
                try {
                    //首次运行时可能还没有待写数据，先等待
                    if (os != null) {
                        os.write(text.getBytes(), 0, length);
                        os.flush();
                    }
                    lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
