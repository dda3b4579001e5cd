// Stand-in for the server's API: a YAML file in which each dot of a path opens a section.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final File file;
	private Map<String, Object> root;

	// A missing or empty file gives an empty configuration.
	public FileConfiguration(File file)
	{
		this.file = file;
		try(Reader r = new FileReader(file))
		{
			// A malformed file makes SnakeYAML throw here, since only IOException is caught,
			// whereas Bukkit's YamlConfiguration.loadConfiguration logs the error and returns an
			// empty configuration.
			root = new Yaml().load(r);
		}
		catch(IOException e)
		{
		}
		if(root == null)
			root = new LinkedHashMap<String, Object>();
	}

	public String getString(String path, String def)
	{
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public int getInt(String path, int def)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++)
		{
			Object child = section.get(keys[i]);
			if(!(child instanceof Map))
			{
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		section.put(keys[keys.length - 1], value);
	}

	public void save() throws IOException
	{
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer w = new FileWriter(file))
		{
			new Yaml(options).dump(root, w);
		}
	}

	private Object get(String path)
	{
		Object value = root;
		for(String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}
}
