package com.dornemex.infrastructure.arguments.support;

import com.dornemex.infrastructure.arguments.AbstractArgumentsManager;
import com.dornemex.infrastructure.arguments.ArgumentsException;
import com.dornemex.infrastructure.arguments.Group;
import com.dornemex.infrastructure.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 描  述：文件参数加载和持久化管理类，配置文件可以在classpath路径下，也可以通过绝对路径指定，
 * <p>
 * 初始化时加载配置文件的输入流，并交由实现类通过{@link #loadFile(InputStream)}方法解析。
 */
public abstract class FileArgumentsManager extends AbstractArgumentsManager {

	/** 配置文件名，适用于classpath路径下的文件 */
	private String classPathFileName;
	/** 文件的绝对路径 */
	private String filePath;

	/**
	 * @return 配置文件的绝对路径，当系统启动时加载文件后成员方法filePath才被赋值
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置类路径下的文件名称，如<code>application.properties</code>，此方法优先级别低于{@link #setFileSystemFileName(String)}方法，
	 * @param fileName 文件名
	 */
	public void setClasspathFileName(String fileName) {
		// Checked only when assertions are enabled; otherwise an empty name is stored, and load
		// falls through to its error.
		assert (StringUtils.isNotEmpty(fileName));
		this.classPathFileName = fileName;
	}

	/**
	 * 直接设置文件的绝对路径，如<code>D:/application.properties</code>，此方法优先级别高于{@link #setClasspathFileName(String)}方法，
	 * @param absoluteFilename 文件的绝对路径
	 */
	public void setFileSystemFileName(String absoluteFilename) {
		assert (StringUtils.isNotEmpty(absoluteFilename));
		this.filePath = absoluteFilename;
	}

	/** {@inheritDoc} */
	@Override
	protected List<Group> load(Object source) throws Exception {
		Resource variableRes = null;
		// A file system path wins over a classpath name; with neither set, loading fails.
		if (StringUtils.isNotEmpty(filePath)) {
			variableRes = new FileSystemResource(new File(filePath));
		} else if (StringUtils.isNotEmpty(classPathFileName)) {
			variableRes = new ClassPathResource(classPathFileName);
			// Records the resolved absolute path so that later writes go back to the same file; a
			// resource inside a jar is not a plain file, so it is only read and has no path.
			if (variableRes.isFile()) filePath = variableRes.getFile().getAbsolutePath();
		} else {
			throw new ArgumentsException("可变参数配置文件必须设置一个文件名，可以在类路径下也可以是绝对路径!");
		}
		InputStream input = variableRes.getInputStream();
		if (input == null) throw new ArgumentsException("file not found: " + variableRes.getFilename());

		return loadFile(input);
	}

	/**
	 * 从流中加载变量和分组信息集，各实现类返回该数据结构
	 * 
	 * @param input 输入流
	 * @return 分组信息集
	 * @throws Exception
	 */
	protected abstract List<Group> loadFile(InputStream input) throws Exception;
}
