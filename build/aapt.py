import re,sys,glob,os,zipfile,subprocess
tgt=sys.argv[1]; base=sys.argv[2]
aar=os.path.join(tgt,'aar'); classes=os.path.join(tgt,'classes')
# R classes that the project's own files import, beside com.tormelin's
pk=['com.tormelin.frame','com.tormelin.common','com.tormelin.share','com.tormelin.imageviewlib','com.ralmetix.android.lib']; res=[]
for a in sorted(glob.glob(aar+'/*.aar')):
    d=a[:-4]
    with zipfile.ZipFile(a) as z:
        z.extractall(d)
    if os.path.exists(d+'/classes.jar'):
        with zipfile.ZipFile(d+'/classes.jar') as z: z.extractall(classes)
    m=re.search(r'package="([^"]+)"',open(d+'/AndroidManifest.xml').read())
    if os.path.isdir(d+'/res'):
        res+=['-S',d+'/res']; pk.append(m.group(1))
for f in glob.glob(aar+'/*/res/values*/*.xml'):
    s=open(f,encoding='utf-8').read(); o=s
    s=re.sub(r'<id name="([^"]+)"\s*/>',r'<item type="id" name="\1"/>',s)
    s=re.sub(r'\s*<attr name="android:lStar"\s*/>','',s)
    s=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"',r'<attr name="\1"',s)
    if s!=o: open(f,'w',encoding='utf-8').write(s)
gen=os.path.join(tgt,'generated-sources/r'); os.makedirs(gen,exist_ok=True)
subprocess.run(['aapt','package','-f','-m','--auto-add-overlay','--extra-packages',':'.join(sorted(set(pk))),'-M',base+'/src/main/AndroidManifest.xml','-I','/usr/share/android-framework-res/framework-res.apk','-S',base+'/src/main/res']+res+(['-A',base+'/src/main/assets'] if os.path.isdir(base+'/src/main/assets') else [])+['-J',gen,'-F',tgt+'/app.ap_'],check=True)
