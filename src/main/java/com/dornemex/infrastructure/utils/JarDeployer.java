/*
 * Extracts resource jars found in the web application's lib directory into a pages/ftl directory
 * next to the classes folder, and records each extracted jar with a millisecond timestamp in a
 * properties file at the classpath root. checkDeployStatus scans lib for jars whose names start
 * with a given prefix and compares them against that file. Known jars go into DEPLOYED_FILES and
 * new ones into DEPLOY_WAIT_FILES. updateDeployedJarTimestamp then extracts every waiting jar
 * through a WebAppLibJarDeployer, rewrites the file and sets the static deployed flag. All paths
 * derive from the classpath root, which PathSolver resolves once when the class initialises. The
 * static lists and flag are shared by every caller.
 */
package com.dornemex.infrastructure.utils;

import com.dornemex.infrastructure.ApplicationRuntimeException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * 框架文件部署器
 */
public abstract class JarDeployer {

	private static final Logger logger = LoggerFactory.getLogger(JarDeployer.class);
	
	/** 部署jar文件的关键名称前缀必须保持一致 */
	public static String DEPLOY_JAR_PREFIX = "walkersoft-resource-";
	/** 部署文件的名称  */ 
	public static final String DEPLOY_FILENAME = "walker-deploy.properties";
	
	/** 存储需要部署的文件，在 deployedStatus 完成之后赋值 */
	public static final List<File> DEPLOY_WAIT_FILES = new ArrayList<File>();
	/** 存储已部署成功的资源文件名,在 deployedStatus 完成之后赋值 */
	public static final Map<String,Long> DEPLOYED_FILES = new TreeMap<String,Long>();
	
	//项目相对路径常量
	public static final String classpathAbsolute = PathSolver.classpathAbsolute;
	public static final String webappRootAbsolute = PathSolver.webappRootAbsolute;
	public static final String webappLibAbsolute = PathSolver.webappLibAbsolute;
	public static final String CLASSES_PATH = "classes/";
	public static final String WEBINF_PATH = "WEB-INF/";
	
	private String jarName;
	
	/**
	 * The private constructor means only nested subclasses can extend this class, and instances
	 * come from getWebappLibInstance.
	 */
	private JarDeployer(){}
	
	public void setJarName(String jarName) {
		this.jarName = jarName;
	}
	
	/**
	 * 加载并标准化jar包所在目录路径
	 */
	public static final JarDeployer getWebappLibInstance(String jarName){
		// jarName must be set before deploy, because deploy appends it to the source directory to
		// form the jar path.
		JarDeployer webappLibJarDeployer = new WebAppLibJarDeployer();
		webappLibJarDeployer.setJarName(jarName);
		return webappLibJarDeployer;
	}
	
	public Object deploy(){

		//加载
		String _srcPath = getSourcePath();
		//目的地
		String _destPath = getDestinationPath();

		logger.debug("##############################################");
		logger.debug("getSourcePath() = " + _srcPath);
		logger.debug("getDestinationPath() = " + _destPath);
		logger.debug("##############################################");
		
		// A null from either getter makes this overload return null without extracting anything.
		if (_srcPath == null || _destPath == null) return null;

		return deploy(_srcPath, _destPath);
	}
	
	/**
	 * Paths from the subclass getters take priority. The arguments are used only when the matching
	 * getter returns null.
	 */
	public Object deploy(String srcPath , String destinationPath){
		//加载
		String _srcPath = getSourcePath();
		//目的地
		String _destPath = getDestinationPath();
		
		logger.debug("deploy --> getSourcePath() = " + _srcPath);

		_srcPath = _srcPath == null ? srcPath : _srcPath;
		if(_srcPath == null) throw new NullPointerException("srcPath is required.");
		
		_destPath = _destPath == null ? destinationPath : _destPath;
		if(_destPath == null) throw new NullPointerException("destinationPath is required.");
		
		// Guarantees exactly one slash before the jar name. For example, "/app/WEB-INF/lib" plus
		// "a.jar" gives "/app/WEB-INF/lib/a.jar".
		_srcPath = _srcPath.trim().endsWith("/") ? _srcPath : _srcPath + "/";
		_srcPath += jarName;

		_srcPath = FileSystemUtils.trimFileSchema(_srcPath);
		_destPath = FileSystemUtils.trimFileSchema(_destPath);
		
		logger.debug("要解压的jar文件是：" + _srcPath);
		logger.debug("目的路径                       ：" + _destPath);
		
		try {
			decompress(_srcPath, _destPath);
			return "success";
		} catch (Error e) {
			// decompress reports every failure as an Error, so this rewraps it with a message
			// about the jar being missing or malformed.
			throw new Error("部署文件失败! \t可能文件不存在，或者不符合jar文件规范。", e);
		}
	}
	
	/**
	 *   文件解压 输入一个jar 到指定文件
	 *   @param fileName 文件对象路径名称
	 *   @param outputPath 输出的路径
	 */
	public synchronized void decompress(String fileName,String outputPath){
		//文件目录
		if (!outputPath.endsWith(File.separator))  outputPath = outputPath + File.separator;
		File dir = new File(outputPath);
		
		// mkdirs also creates any missing parent directories of the output path.
		if(!dir.exists()) dir.mkdirs();
		JarFile jf = null;
		String outFileName = null;
		try{
			jf = new JarFile(fileName);
			// The trailing separator stops a sibling directory whose name only begins with the
			// output name from passing the prefix check below.
			String outputCanonical = dir.getCanonicalPath() + File.separator;
			JarEntry je = null;
			Enumeration<JarEntry> e = jf.entries();
			while (e.hasMoreElements()){
				je = e.nextElement();
				if (je == null) continue;

				//排除META-INF目录
				if(je.getName().indexOf("META-INF") >= 0 ){
					// indexOf matches anywhere in the entry name, so any entry whose path contains
					// META-INF is skipped, not only the top-level folder.
					logger.debug("忽略META-INF目录");
					continue;
				}
				outFileName = outputPath + je.getName();
				// Canonicalising resolves "..", so an entry such as "../x.txt" resolves outside
				// the output directory, fails the prefix test and is skipped.
				File f = new File(outFileName);
				//跳过指向输出目录之外的条目
				if(!f.getCanonicalPath().startsWith(outputCanonical)){
					logger.error("忽略越界的entry: " + je.getName());
					continue;
				}
				if(je.isDirectory()){
					if(!f.exists())
						f.mkdirs();
					
					continue;
				}
				// A jar may list files before their directory entries, or omit the directory
				// entries entirely, so the parent directory is created here as needed.
				File pf = f.getParentFile();
				if(!pf.exists())
					pf.mkdirs();
				
				InputStream in = null;
				OutputStream out = null;
				try{
					in = jf.getInputStream(je);
					if(in == null){
						logger.error("......InputStream is null,未发现对象,je: " + je.getName());
						continue;
					}
					
					// FileOutputStream truncates an existing file, so a redeploy overwrites
					// earlier extracted copies.
					out = new BufferedOutputStream(new FileOutputStream(f)) ;
					byte[]buffer = new byte[2048] ;
					int nBytes = 0 ;
					while ((nBytes = in.read(buffer)) > 0)
						out.write(buffer,0,nBytes) ;
				}catch(Exception ex){
					ex.printStackTrace();
					logger.error("复制文件发生错误: " + je.getName() + ", " + ex.getMessage());
					// Rethrowing aborts the whole extraction. The outer catch turns it into an
					// Error naming the last entry reached.
					throw ex;
				}finally{
					if(out != null){
						out.flush();
						out.close() ;
					}
					if(in != null)
						in.close() ;	
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			// outFileName is still null if opening the jar failed before any entry was read.
			String s = "解压" + outFileName + "出错, " + e.getMessage();
			logger.error(s);
			throw new Error(s, e);
		}finally{
			// The jar is closed whether extraction succeeded or not. A failure to close is only
			// printed.
			if(jf != null){
				try{
					logger.info("jar file is closed: " + jf.getName());
					jf.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取jar包所在的目标文件
	 */
	public abstract String getSourcePath();
	/**
	 * 将jar包解压至指定目标
	 */
	public abstract String getDestinationPath();
	
	//项目相对路径求解器
	private static class PathSolver{
		
		/**
		 * Initialisation order matters here, since the two fields after this one are computed from
		 * classpathAbsolute.
		 */
		static String classpathAbsolute = getClasspathAbsolute();
		/**
		 * replaceFirst removes the first "WEB-INF/classes/". For example, "/app/WEB-INF/classes/"
		 * gives "/app/".
		 */
		static String webappRootAbsolute = getWebAppRootAbsolute(classpathAbsolute);
		/**
		 * This replaces the first "classes/" with "lib/", while combinLibByClasspath works from
		 * the last occurrence. The two agree only when "classes/" appears once.
		 */
		static String webappLibAbsolute = getWebAppLibAbsolute(classpathAbsolute);
		
		/**
		 * 获取classpath绝对路径
		 */
		static final String getClasspathAbsolute(){
			// The URL of "." is the classpath root directory. An IOException here becomes an Error
			// during class initialisation.
			ClassPathResource cpr = new ClassPathResource(".");
			try {
				return FileSystemUtils.trimFileSchema(cpr.getURL().toString());
			} catch (IOException e) {
				logger.error(e.getMessage());
				throw new Error("classpath solver error! cause = " + e);
			}
		}
		
		static final String getWebAppRootAbsolute(String classpathAbs){
			if(StringUtils.isNotEmpty(classpathAbs))
				return classpathAbs.replaceFirst(WEBINF_PATH + CLASSES_PATH, "");
			return null;
		}
		
		static final String getWebAppLibAbsolute(String classpathAbs){
			if(StringUtils.isNotEmpty(classpathAbs))
				return classpathAbs.replaceFirst(CLASSES_PATH, "lib/");
			return null;
		}
	}
	
	/**
	 * web App content目录下的lib目录
	 */
	private static class WebAppLibJarDeployer extends JarDeployer{
		
		/** jar源文件，一般为某个jar包的绝对路径 */
		private String sourcePath;
		/** 要部署的目标路径 */
		private String destinationPath;
		
		public WebAppLibJarDeployer(){
			
		}
		
		@Override
		public String getSourcePath() {
			// The value is computed lazily on first call and cached, so later classpath changes
			// are not seen.
			if(sourcePath == null)
				sourcePath = combinLibByClasspath();
			
			return sourcePath;
		}
		
		@Override
		public String getDestinationPath() {
			
			if(destinationPath == null){
				int classesStartInx = classpathAbsolute.lastIndexOf(CLASSES_PATH);
				// Keeps everything before the last "classes/". For example,
				// "/app/WEB-INF/classes/" gives "/app/WEB-INF/pages/ftl/". The classpath must
				// contain "classes/", or lastIndexOf returns -1 and substring throws.
				destinationPath = classpathAbsolute.substring(0, classesStartInx)+"pages/ftl/";
			}
			
			return destinationPath;
		}
		
	}
	/**
	 * 获取web App content目录下的lib完整路径
	 */
	public static String getWebLibPath(){
		return FileSystemUtils.trimFileSchema(combinLibByClasspath());
	}
	
	/**
	 * 通过classpath组合
	 */
	static String combinLibByClasspath(){
		// As in getDestinationPath, a classpath without "classes/" makes the delete below fail on
		// index -1.
		int classesStartInx = classpathAbsolute.lastIndexOf(CLASSES_PATH);
		// Example: "/app/WEB-INF/classes/" becomes "/app/WEB-INF/lib/".
		int classesEndInx = classesStartInx + CLASSES_PATH.length();
		
		StringBuilder p = new StringBuilder(classpathAbsolute);
		p.delete(classesStartInx, classesEndInx);
		p.append("lib/");
		
		return p.toString();
	}
	
	/** 部署状态 -----> 用于监听jar包的一致行 */
	private static AtomicBoolean deployedStatus = new AtomicBoolean( false );
	/**
	 * 获取部署状态
	 */
	public static final boolean getDeployedStatus(){
		return deployedStatus.get();
	}

	/**
	 * 校验部署的相关包已经更新部署，解压后之前不能启动后台管理。
	 */
	public static boolean checkDeployStatus(final String deployJarPrefix) {
		List<File> availableJars = getMatchDeployedJars(deployJarPrefix);
		if (StringUtils.isEmptyList(availableJars)) {
			// compareAndSet only moves the flag from false to true. No code here ever resets it.
			deployedStatus.compareAndSet(false, true);
			return deployedStatus.get();
		}

		ClassPathResource deployFile = new ClassPathResource(DEPLOY_FILENAME);
		if (deployFile.exists()) {
			Properties deployProperties = new Properties();
			
			try (InputStream in = deployFile.getInputStream()) {
				deployProperties.load(in);
			} catch (IOException e) {
				throw new ApplicationRuntimeException("加载文件:'" + DEPLOY_FILENAME + "' 出现异常", e);
			}

			String jarName = null;
			for (File jarFile : availableJars) {
				jarName = jarFile.getName();
				//如果有部署文件记录，则忽略，没有则更新
				if (deployProperties.containsKey(jarName)) {
					logger.debug("=============> 找到了一个匹配的(部署过)jar: " + jarName);
					// A stored value that is not a number makes parseLong throw
					// NumberFormatException.
					DEPLOYED_FILES.put(jarName, Long.parseLong(deployProperties.getProperty(jarName)));
				} else {
					//有新的jar需要部署
					logger.debug("-------------> 找到一个未更新的jar,记录并在后续解压:" + jarName);
					DEPLOY_WAIT_FILES.add(jarFile);
				}
			}
			// DEPLOY_WAIT_FILES is static and is not cleared by this method, so jars added by an
			// earlier call also count.
			if (DEPLOY_WAIT_FILES.size() > 0) {
				return false;
			} else {
				deployedStatus.compareAndSet(false, true);
				return deployedStatus.get();
			}
		} else {
			// On first run no record file exists yet. An empty one is created at the classpath
			// root and every matching jar is queued.
			try {
				//创建空文件，初始化部署
				createEmptyFile(classpathAbsolute + DEPLOY_FILENAME);
				for (File jarFile : availableJars) {
					DEPLOY_WAIT_FILES.add(jarFile);
				}
				return false;
			} catch (IOException e) {
				throw new ApplicationRuntimeException("创建部署文件失败，系统启动没有成功", e);
			}
		}
	}

	/**
	 * 创建空文件
	 */
	public static final void createEmptyFile(String filepath) throws IOException{
		//文件记录单独一个配置文件
		File file = new File(filepath);
		// An existing file is left untouched, so its recorded entries survive.
		if (!file.exists()) file.createNewFile();
		else System.out.println("file exist: " + filepath);
	}
	
	/**
	 * 获取web content目录下lib目录下的文件
	 */
	private static File[] getAppLibFiles(){
		File appLibFolder = new File(webappLibAbsolute);
		// listFiles returns null when the lib path is not a directory or cannot be read.
		return appLibFolder.listFiles();
	}
	
	/**
	 * 通过关键词过滤，获取可能需要部署的文件
	 */
	public static List<File> getMatchDeployedJars(final String deployJarPrefix){
		File[] jarList =  getAppLibFiles();
		if(jarList == null)
			return null;

		List<File> result = new ArrayList<File>(8);
		for (File f : jarList) {
			// A plain name-prefix match. Directories and non-jar files with the prefix are also
			// returned.
			if (f.getName().startsWith(deployJarPrefix)) {
				logger.debug("找到了匹配的jar: " + f.getName());
				result.add(f);
			}
		}
		return result;
	}
	
	/**
	 * 校验通过后，解压待部署的jar包，并将时间戳记录到部署配置文件 walker-deploy.properties
	 */
	public static final void updateDeployedJarTimestamp() throws Exception{
		
		// With nothing waiting, only the cleanup and flag update below run.
		if(DEPLOY_WAIT_FILES.size() > 0){
			ClassPathResource deployFile = new ClassPathResource(DEPLOY_FILENAME);
			Properties deployProperties = new Properties();
			
			try (InputStream in = deployFile.getInputStream()) {
				deployProperties.load(in);
			} catch (IOException e) {
				throw new ApplicationRuntimeException("加载文件:'" + DEPLOY_FILENAME + "' 出现异常", e);
			}
			
			//1.解压jar包
			long timestamp = 0L;
			for(File f : DEPLOY_WAIT_FILES){
				//解压jar文件
				JarDeployer jarDeployer = JarDeployer.getWebappLibInstance(f.getName());
				// A failed extraction throws, which ends the loop before the record file is
				// written, so no jar from this run is recorded.
				jarDeployer.deploy();
				// The timestamp is taken after each jar finishes, so jars extracted later get
				// larger values.
				timestamp = System.currentTimeMillis();
				deployProperties.setProperty(f.getName(), String.valueOf(timestamp));
				DEPLOYED_FILES.put(f.getName(), timestamp);
			}
			
			//2.更新部署jar包记录文件
			try (FileWriter writer = new FileWriter( new File( classpathAbsolute + DEPLOY_FILENAME ))) {
				// store replaces the whole file with the loaded entries plus the new ones.
				deployProperties.store(writer, "更新记录");
			}
		}
		//清理缓存
		DEPLOY_WAIT_FILES.clear();
		
		//更新 -----> 校验部署状态已完成
		deployedStatus.compareAndSet(false, true);
	}
	
	/**
	 * 获取jar包中，指定名称的属性文件
	 */
	public static final List<Properties> getJarRootResources(String jarFileName,String resourcePrefix){
		if(StringUtils.isEmpty(jarFileName))
			return null;
		
		List<Properties> propertiesList = new ArrayList<Properties>(2);
		JarFile jf = null;
		try {
			jf = new JarFile(jarFileName);
			JarEntry je = null;
			Properties properties = null;
			Enumeration<JarEntry> e = jf.entries();
			while(e.hasMoreElements()){
				je = e.nextElement();
				if( je == null || je.isDirectory() )
					continue;

				// The prefix is tested against the full entry path, so "app_" matches only
				// root-level names beginning with it.
				if( je.getName().startsWith(resourcePrefix)){
					logger.debug("找到了需要的entry: " + je.getName());
					//加载文件
					properties = new Properties();
					properties.load( jf.getInputStream(je) );
					propertiesList.add(properties);
				}
			}
			// The list is empty when no entry matches. It is null only for an empty jar name.
			return propertiesList;
		} catch (IOException e) {
			throw new ApplicationRuntimeException("加载JAR中的文件出现错误: " + jarFileName, e);
		} finally{
			if(jf != null){
				try {
					jf.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Prints the resolved classpath and web root, then reads matching property files from a local
	 * jar.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(classpathAbsolute);
		System.out.println(webappRootAbsolute);
		getJarRootResources("d:/logs/walkersoft-flow-v1.0.jar","app_");
	}
}
