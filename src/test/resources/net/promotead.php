{"imgurl":"http://127.0.0.1:1/ad.png","downloadurl":"http://127.0.0.1:1/app.apk","package":"com.example.launcher","enable":"true"}
