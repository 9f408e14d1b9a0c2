{"iconurl":"","clickurl":"http://127.0.0.1:1/news","content":"Version 2 adds a touchpad.","title":"New version","enable":"true","details":"","ID":"7"}
