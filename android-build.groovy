// Runs inside Maven (gmavenplus, phase generate-sources) with `project` and `log` bound.
// 0. Leaves the files named in the property android.excluded out of the compile and adds stubs/.
// 1. Every resolved dependency of type aar: unzip it once into target/aar/<g>/<a>-<v>/, then point the
//    Maven artifact at its classes.jar and mark it "added to classpath", so kotlinc, javac and surefire
//    see it like a normal jar. Jars under libs/ inside an AAR are added as extra artifacts.
// 2. aapt2 (Debian package aapt) compiles src/main/res + every AAR's res/ and links them with
//    src/main/AndroidManifest.xml against Debian's framework-res.apk into target/aapt/resources.ap_, writing
//    R.java for the app package and for every library package that has an R.txt (androidx.compose.ui.R,
//    androidx.core.R, ...) into target/generated-sources/aapt. Ids found in R.java files that the project
//    ships itself are passed to aapt2 --stable-ids, and a shipped R.java wins over the generated one
//    (its ids are checked against the compiled table).
// 3. Writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources).
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def props = project.properties
def appPackage = props['android.package']
def manifest = new File(base, props.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
def appRes = new File(base, props.getProperty('android.res', 'src/main/res'))
def frameworkRes = props.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
def aapt2 = props.getProperty('android.aapt2', 'aapt2')

// ---------- 0. sources: src/main/java less the files in android.excluded, plus stubs/ ----------
def javaRoot = new File(base, 'src/main/java')
def excluded = (props.getProperty('android.excluded', '').trim().split(/\s+/) as List).findAll { it } as Set
if (excluded) {
    def filtered = new File(target, 'src-filtered')
    filtered.deleteDir()
    javaRoot.eachFileRecurse { f ->
        if (!f.file) return
        def rel = javaRoot.toPath().relativize(f.toPath()).toString()
        if (excluded.contains(rel)) return
        def t = new File(filtered, rel); t.parentFile.mkdirs(); t.bytes = f.bytes
    }
    project.compileSourceRoots.remove(javaRoot.path)
    project.addCompileSourceRoot(filtered.path)
    log.info("${excluded.size()} files left out of the compile (android.excluded)")
}
def stubs = new File(base, 'stubs')
if (stubs.directory) project.addCompileSourceRoot(stubs.path)

// ---------- 1. AARs ----------
def aarRoot = new File(target, 'aar')
def libResDirs = []
def libPackages = new LinkedHashSet()
def extraArtifacts = []
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                def n = e.name
                if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('res/')
                        || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                    def f = new File(dir, n); f.parentFile.mkdirs()
                    z.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
                }
            }
        }
        // aapt2 links against Debian's (Android 10) framework-res, which lacks attrs newer than API 29:
        // androidx.core declares <attr name="android:lStar"/> ("resource android:attr/lStar not found").
        def resDir = new File(dir, 'res')
        if (resDir.directory) resDir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def t = f.getText('UTF-8')
                def t2 = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                // the old support library (brought by ucrop) gives some appcompat attrs other enum values than
                // androidx.appcompat, which declares them all ("conflicting value"): there it only refers to them
                if (a.groupId == 'com.android.support') t2 = t2.replaceAll(/(?s)<attr name="(\w+)">.*?<\/attr>/, '<attr name="$1"/>')
                if (t2 != t) f.setText(t2, 'UTF-8')
            }
        }
        // its layouts name its own classes (android.support.v7...), androidx.appcompat's same-named ones name
        // androidx classes: they go in as support_<name>, and its R is pointed at them after the link (step 2)
        if (a.groupId == 'com.android.support' && resDir.directory) {
            def own = []
            resDir.eachFileRecurse { f -> if (f.parentFile.name.startsWith('layout') && f.getText('UTF-8').contains('android.support.')) own << f }
            def names = own.collect { it.name - '.xml' } as Set
            own.each { f ->
                def t = f.getText('UTF-8')
                names.each { n -> t = t.replace("@layout/${n}\"", "@layout/support_${n}\"") }
                new File(f.parentFile, 'support_' + f.name).setText(t, 'UTF-8'); f.delete()
            }
        }
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler.addedToClasspath = true
    }
    def libs = new File(dir, 'libs')
    if (libs.directory) libs.eachFileMatch(~/.*\.jar/) { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraArtifacts << x
    }
    def res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) libResDirs << res
    def rtxt = new File(dir, 'R.txt')
    def m = new File(dir, 'AndroidManifest.xml')
    if (rtxt.exists() && rtxt.length() > 0 && m.exists()) {
        def pkg = (m.getText('UTF-8') =~ /package="([^"]+)"/)
        if (pkg.find()) libPackages << pkg.group(1)
    }
}
if (extraArtifacts) {
    def all = new LinkedHashSet(project.artifacts); all.addAll(extraArtifacts)
    project.resolvedArtifacts = all
}

// ---------- 2. aapt2 ----------
def run = { List c ->
    def pr = new ProcessBuilder(c.collect { it.toString() }).redirectErrorStream(true).start()
    def o = pr.inputStream.getText('UTF-8')
    if (pr.waitFor() != 0) throw new org.apache.maven.plugin.MojoExecutionException("${c[0..1].join(' ')} failed:\n" + o)
    if (o.trim()) log.debug(o)
}
def genDir = new File(target, 'generated-sources/aapt')
def aaptOut = new File(target, 'aapt')
def compiled = new File(aaptOut, 'compiled')
genDir.deleteDir(); genDir.mkdirs(); compiled.mkdirs()
libPackages.remove(appPackage)
// library res: compiled once (cached next to the unpacked AAR stamp)
def libZips = libResDirs.collect { res ->
    def z = new File(compiled, res.parentFile.parentFile.name + '_' + res.parentFile.name + '.zip')
    if (!z.exists()) run([aapt2, 'compile', '--dir', res, '-o', z])
    z
}
def appZip = new File(compiled, 'app.zip')
appZip.delete()
if (appRes.directory) run([aapt2, 'compile', '--dir', appRes, '-o', appZip])

// R.java files that the project ships (in its own source roots) fix resource ids: feed them to --stable-ids
def parseR = { File f ->
    def ids = [:]
    def cls = null
    f.eachLine('UTF-8') { line ->
        def c = line =~ /static final class (\w+)/
        if (c.find()) cls = c.group(1)
        def v = line =~ /static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;/
        if (v.find() && cls) ids["${cls}/${v.group(1)}"] = Long.decode(v.group(2)).intValue()
    }
    ids
}
def shippedR = []
project.compileSourceRoots.collect { new File(it) }.findAll { it.directory }.each { root ->
    root.eachFileRecurse { if (it.name == 'R.java') shippedR << [root, it] }
}
def stable = [:]   // "type/name" -> id
def byId = [:]
shippedR.each { root, f ->
    parseR(f).each { k, v ->
        if (k.startsWith('styleable/')) return
        if (stable.containsKey(k) && stable[k] != v)
            throw new org.apache.maven.plugin.MojoExecutionException("${f}: ${k} = 0x${Integer.toHexString(v)} but another R.java says 0x${Integer.toHexString(stable[k])}")
        if (byId.containsKey(v) && byId[v] != k)
            throw new org.apache.maven.plugin.MojoExecutionException("${f}: 0x${Integer.toHexString(v)} is both ${k} and ${byId[v]}")
        stable[k] = v; byId[v] = k
    }
}
// R.java writes a style's dots as underscores: take the real names from the app's values
def styleNames = [:]
if (appRes.directory) appRes.eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values'))
        (f.getText('UTF-8') =~ /<style\s+name="([^"]+)"/).each { m -> styleNames['style/' + m[1].replace('.', '_')] = 'style/' + m[1] }
}
def stableFile = new File(aaptOut, 'stable-ids.txt')
stableFile.text = stable.collect { k, v -> "${appPackage}:${styleNames.get(k, k)} = 0x${Integer.toHexString(v)}" }.join('\n') + '\n'

def cmd = [aapt2, 'link', '-o', new File(aaptOut, 'resources.ap_'), '-I', frameworkRes, '--manifest', manifest,
           '--java', genDir, '--output-text-symbols', new File(aaptOut, 'R.txt'), '--auto-add-overlay', '--warn-manifest-validation']
if (stable) cmd += ['--stable-ids', stableFile]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets]
// overlays: later wins, so libraries first (first-declared last) and the app's own res last
libZips.reverse().each { cmd += ['-R', it] }
if (appZip.exists()) cmd += ['-R', appZip]
log.info("aapt2: ${libZips.size()} library res dirs, R for ${libPackages.size()} library packages, ${stable.size()} ids fixed by shipped R.java")
run(cmd)

// a shipped R.java wins over the generated one; its ids must equal aapt2's
def shadowDir = new File(aaptOut, 'shadowed-R'); shadowDir.deleteDir()
genDir.eachFileRecurse { g ->
    if (g.name != 'R.java') return
    def rel = genDir.toPath().relativize(g.toPath()).toString()
    def own = shippedR.collect { it[1] }.find { it.path.endsWith('/' + rel) }
    if (own) {
        def gen = parseR(g), mine = parseR(own)
        def bad = mine.findAll { k, v -> gen.containsKey(k) && gen[k] != v }
        mine.keySet().findAll { !gen.containsKey(it) }.each { log.warn("${rel}: ${it} has no resource in the compiled table") }
        bad.each { k, v -> log.error("${rel}: ${k} = 0x${Integer.toHexString(v)} but aapt2 assigned 0x${Integer.toHexString(gen[k])}") }
        if (bad) throw new org.apache.maven.plugin.MojoExecutionException("${bad.size()} resource ids in ${own} differ from the compiled table")
        def keep = new File(shadowDir, rel); keep.parentFile.mkdirs(); g.renameTo(keep)
        log.info("using shipped ${own} (${mine.size()} ids match the compiled table)")
    }
}
// the old support library's R points at its own layouts (support_<name>, step 1)
genDir.eachFileRecurse { g ->
    if (g.name != 'R.java' || !g.path.contains('/android/support/')) return
    def t = g.getText('UTF-8')
    (t =~ /int support_(\w+)=(0x\w+);/).collect { [it[1], it[2]] }.each { n, v -> t = t.replaceAll(/int ${n}=0x\w+;/, "int ${n}=${v};") }
    g.setText(t, 'UTF-8')
}
project.addCompileSourceRoot(genDir.path)

// ---------- 3. Robolectric build-system config ----------
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${new File(aaptOut, 'resources.ap_').absolutePath}
android_custom_package=${appPackage}
"""
