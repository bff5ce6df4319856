/*
 * Loads a visual theme from a folder under Jarvis_themes on external storage, described by
 * theme_description.xml, into three Drawables (general background, Jarvis item, user item) and two
 * text colours. A single lazily created instance is used, and paths, Drawables and flags are
 * static, so each load can compare new background paths with the previous ones and skip reloading
 * an unchanged image. A background named by an .xml file is built as a GradientDrawable by
 * parseGeneralXml or parseItemXml; any other file is decoded from its path. Missing themes are
 * copied from app assets, and updateThemes lists the installed folders with their display names.
 * One DocumentBuilder and one doc field are reused, so each parse replaces doc.
 */
package it.evec.jarvis.theme;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ThemeLoader
{

	private static final String TAG = "ThemeLoader";

	private static ThemeLoader loader = null;

	private static String themeFolder = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "Jarvis_themes";

	/**
	 * Each holds the path from the previous load until parseXml overwrites it, which is what
	 * getPath compares against.
	 */
	private static String generalPath = "", jarvisPath = "", userPath = "";
	private static Drawable generalDrawable = null, jarvisDrawable = null,
			userDrawable = null;
	/**
	 * True when getPath found the same path as the previous load; parseXml then keeps the existing
	 * Drawable instead of decoding the file again.
	 */
	private static boolean generalB = false, jarvisB = false, userB = false;

	private final String THEMEXML = "theme_description.xml";

	private final String GENERAL = "general";
	private final String JARVIS = "jarvis_item";
	private final String USER = "user_item";

	/**
	 * Set by parseItemXml from the solid element's textColor, with white as the default.
	 */
	public int jarvisTextColor = Color.WHITE, userTextColor = Color.WHITE;

	private List<String> themesFoldersName = new ArrayList<String>();
	private List<String> themesNames = new ArrayList<String>();

	/**
	 * Shared by every parse method; whichever file was parsed last is in doc.
	 */
	Document doc = null;
	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	DocumentBuilder dBuilder = null;

	private ThemeLoader()
	{
		// theme files live on shared storage, so refuse DTDs and external entities
		try
		{
			dbFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	public static ThemeLoader getThemeLoader()
	{
		if (loader == null)
		{
			loader = new ThemeLoader();
		}

		return loader;
	}

	/**
	 * IOExceptions are only printed; parse failures inside parseXml return early and leave the
	 * previous Drawables in place.
	 */
	public void loadTheme(String themeFolder, AssetManager asset)
	{

		try
		{
			parseXml(themeFolder, asset);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	public void parseXml(String themeName, AssetManager asset)
			throws IOException
	{

		// When the theme folder is absent and assets are given, it is first copied from the assets
		// folder "Theme/<name>"; the copy result is not checked, so a failed copy shows up as a
		// parse error below.
		File f = new File(themeFolder + File.separator + themeName);

		if (!f.isDirectory())
		{
			if (asset != null)
				   copyAssetFolder(asset, "Theme" + File.separator
						   + themeName, themeFolder + File.separator + themeName);

		}

		File XmlFile = new File(themeFolder + File.separator + themeName
				+ File.separator + THEMEXML);

		try
		{
			// dBuilder is created only here, so parseGeneralXml, parseItemXml and updateThemes
			// need parseXml to have reached this step first.
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return;
		}

		try
		{
			doc = dBuilder.parse(XmlFile);
		} catch (SAXException e)
		{
			e.printStackTrace();
			return;
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}


		// All three paths must be read while doc still holds the theme description, because
		// parseGeneralXml and parseItemXml below replace doc with their own files.
		generalPath = getPath(GENERAL, themeName);
		jarvisPath = getPath(JARVIS, themeName);
		userPath = getPath(USER, themeName);

		if (generalPath != null && generalPath.endsWith(".xml")) // nel caso sia uno xml
			generalDrawable = parseGeneralXml();
		else if (!generalB)
		{
			generalDrawable = Drawable.createFromPath(generalPath);

		}

		if (jarvisPath != null && jarvisPath.endsWith(".xml")) // nel caso sia uno xml
			jarvisDrawable = parseItemXml(jarvisPath, true);
		else if (!jarvisB)
		{

			jarvisDrawable = Drawable.createFromPath(jarvisPath);

		}

		if (userPath != null && userPath.endsWith(".xml")) // nel caso sia uno xml
			userDrawable = parseItemXml(userPath, false);
		else if (!userB)
		{

			userDrawable = Drawable.createFromPath(userPath);

		}

	}

	public Drawable getGeneralDrawable()
	{
		return generalDrawable;

	}

	public Drawable getJarvisDrawable()
	{
		return jarvisDrawable;
	}

	public Drawable getUserDrawable()
	{
		return userDrawable;
	}

	private String getPath(String item, String themeName)
	{
		// Reads the name attribute of the first background element inside the first element with
		// the given tag; for example theme "dark" with name "bg.png" gives
		// themeFolder/dark/bg.png.
		Node parent = doc.getElementsByTagName(item).item(0);

		String path = "";

		if (parent.getNodeType() == Node.ELEMENT_NODE)
		{
			Element e = (Element) parent;
			// prendo il nome del file
			Node bg = e.getElementsByTagName("background").item(0);
			if (bg.getNodeType() == Node.ELEMENT_NODE)
			{
				e = (Element) bg;
				path = e.getAttribute("name");
			}
		}

		// An empty name gives null, and the matching flag is then left at its previous value.
		if ("".compareTo(path) == 0)
			path = null;
		else
		{
			path = themeFolder + File.separator + themeName + File.separator
					+ path;

			// remember whether the background is unchanged, to skip reloading it
			if (item.compareTo(GENERAL) == 0)
			{

				// generalPath still holds the previous load's value here, because parseXml assigns
				// it only after this method returns.
				if (path.equals(generalPath))
					generalB = true;
				else
					generalB = false;
			}

			if (item.compareTo(JARVIS) == 0)
			{

				if (path.equals(jarvisPath))
					jarvisB = true;
				else
					jarvisB = false;
			}
			if (item.compareTo(USER) == 0)
			{

				if (path.equals(userPath))
					userB = true;
				else
					userB = false;
			}

		}

		return path;
	}

	private static boolean copyAssetFolder(AssetManager assetManager,
			String fromAssetPath, String toPath)
	{
		boolean f = false;

		// An existing destination counts as success and nothing is copied into it.
		if (new File(toPath).exists())
			f = true;
		else
			try
			{
				String[] files = assetManager.list(fromAssetPath);
				f = true;
				new File(toPath).mkdirs();

				for (String file : files)
				{
					// names with a dot are files, the rest are folders
					if (file.contains("."))
					{
						f &= copyAsset(assetManager, fromAssetPath + "/" + file,
								toPath + "/" + file);
					} else
					{
						f &= copyAssetFolder(assetManager, fromAssetPath + "/"
								+ file, toPath + "/" + file);

					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();

				f = false;
			}
		return f;
	}

	private static boolean copyAsset(AssetManager assetManager,
			String fromAssetPath, String toPath)
	{
		InputStream in = null;
		OutputStream out = null;
		boolean f = false;
		try
		{
			in = assetManager.open(fromAssetPath);
			// The handles are set to null after closing, so the finally block closes only a stream
			// left open by an exception.
			new File(toPath).createNewFile();
			out = new FileOutputStream(toPath);
			copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			f = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			f = false;
		} finally
		{
			try
			{
				if (in != null)
					in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				if (out != null)
					out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return f;
	}

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException
	{
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
		// caller closes them.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	public Drawable parseGeneralXml()
	{

		File file = new File(generalPath);

		try
		{
			doc = dBuilder.parse(file);
		} catch (SAXException e)
		{
			e.printStackTrace();
			return null;
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		String startColor = "", endColor = "";
		int angle = -1;

		// Only the first gradient element is read, and doc now holds this file instead of the
		// theme description.
		Node grad = doc.getElementsByTagName("gradient").item(0);

		if (grad.getNodeType() == Node.ELEMENT_NODE)
		{
			Element e = (Element) grad;
			startColor = e.getAttribute("android:startColor");
			endColor = e.getAttribute("android:endColor");
			// Non-digits are stripped, so "90" and "-90" both give 90 (bottom to top); a missing
			// angle stays -1 and falls to the default.
			String angleDigits = e.getAttribute("android:angle").replaceAll(
					"[\\D]", "");
			if (angleDigits.length() > 0)
				angle = Integer.parseInt(angleDigits);

		}
		Drawable d = null;

		switch (angle)
		{
		case 0:
			// left to right
			d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]
			{ Color.parseColor(startColor), Color.parseColor(endColor) });
			break;
		case 90:
			// bottom to top
			d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]
			{ Color.parseColor(startColor), Color.parseColor(endColor) });
			break;
		case 180:
			// right to left
			d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]
			{ Color.parseColor(startColor), Color.parseColor(endColor) });
			break;
		case 270:
			// top to bottom
			d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
			{ Color.parseColor(startColor), Color.parseColor(endColor) });
			break;
		// Any other angle, such as 45, or a missing one gives top to bottom. Color.parseColor
		// throws IllegalArgumentException on an empty or malformed colour, so both colour
		// attributes must be present.
		default:
			// top to bottom
			d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
			{ Color.parseColor(startColor), Color.parseColor(endColor) });
			break;
		}

		return d;

	}

	public Drawable parseItemXml(String path, boolean isJarvis)
	{
		File file = new File(path);

		try
		{
			doc = dBuilder.parse(file);
		} catch (SAXException e)
		{
			e.printStackTrace();
			return null;
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

		String solidColor = "", strokeWidth = "", strokeColor = "", cornerRadius = "";

		Node parent = doc.getElementsByTagName("shape").item(0);

		Node bg;

		if (parent.getNodeType() == Node.ELEMENT_NODE)
		{
			Element e = (Element) parent;

			bg = e.getElementsByTagName("solid").item(0);
			if (bg != null && bg.getNodeType() == Node.ELEMENT_NODE)
			{
				Element back = (Element) bg;
				solidColor = back.getAttribute("android:color");
				String textColor = back.getAttribute("android:textColor");
				// The text colour is updated only when a solid element exists; an empty textColor
				// attribute resets it to white.
				if (isJarvis)
					jarvisTextColor = textColor.length() > 0 ? Color
							.parseColor(textColor) : Color.WHITE;
				else
					userTextColor = textColor.length() > 0 ? Color
							.parseColor(textColor) : Color.WHITE;
			}

			bg = e.getElementsByTagName("stroke").item(0);
			if (bg != null && bg.getNodeType() == Node.ELEMENT_NODE)
			{
				Element back = (Element) bg;
				strokeColor = back.getAttribute("android:color");
				strokeWidth = back.getAttribute("android:width");
			}
			bg = e.getElementsByTagName("corners").item(0);
			if (bg != null && bg.getNodeType() == Node.ELEMENT_NODE)
			{
				e = (Element) bg;
				cornerRadius = e.getAttribute("android:radius");
			}
		}

		// Both gradient stops use the solid colour and setColor then fills with it, so the shape
		// is one flat colour; solidColor must be valid for parseColor.
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[]
				{
						Color.parseColor(solidColor),
						Color.parseColor(solidColor) });

		drawable.setColor(Color.parseColor(solidColor));

		if (strokeWidth.compareTo("") != 0)
		{
			// When a width is given without a colour, the stroke colour falls back to "#96ff00".
			if (strokeColor.compareTo("") == 0)
				strokeColor = "#96ff00";

			// Units are dropped with the non-digits, so "2dp" becomes a 2-pixel stroke.
			drawable.setStroke(
					Integer.parseInt(strokeWidth.replaceAll("[\\D]", "")),
					Color.parseColor(strokeColor));
		}

		// Likewise "10dp" gives a corner radius of 10 pixels.
		if (cornerRadius.compareTo("") != 0)
			drawable.setCornerRadius(Integer.parseInt(cornerRadius.replaceAll(
					"[\\D]", "")));

		return drawable;

	}

	public void updateThemes()
	{

		// Both lists are rebuilt in step, so index i of the folder list matches index i of the
		// name list.
		themesNames.clear();
		themesFoldersName.clear();

		File directory = new File(themeFolder);
		File[] fList = directory.listFiles();

		for (File file : fList)
		{
			if (file.isDirectory())
			{
				File descr = new File(themeFolder + File.separator
						+ file.getName() + File.separator + THEMEXML);

				try
				{
					doc = dBuilder.parse(descr);
				} catch (SAXException e)
				{
					e.printStackTrace();
					// A description that fails to parse ends the scan, so the lists keep only the
					// themes found before it.
					return;
				} catch (Exception e)
				{
					e.printStackTrace();
					return;
				}

				Node theme = doc.getElementsByTagName("theme").item(0);

				if (theme.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element) theme;
					themesFoldersName.add(file.getName());
					// The display name comes from the name attribute of the first theme element.
					themesNames.add(e.getAttribute("name"));
				}
			}
		}
	}

	public List<String> getThemeFolders()
	{
		// The returned list is the same object that updateThemes clears and refills.
		return themesFoldersName;
	}

	public List<String> getThemes()
	{
		return themesNames;
	}

	public boolean copyAllThemes(AssetManager assetManager, String toPath)
	{
		boolean f = false;

		try
		{
			String[] folders = assetManager.list("Themes");

			f = true;

			for (String folder : folders)
			{

				File file = new File(toPath + File.separator + folder);

				// Theme folders already present at the destination are skipped entirely.
				if (!file.exists())
				{
					String[] files = assetManager.list("Themes"
							+ File.separator + folder);
					new File(toPath + File.separator + folder).mkdirs();

					for (String file2 : files)
					{
						File f2 = new File(toPath + File.separator + folder
								+ File.separator + file2);
						// Once a destination file already exists, copying of the rest of this
						// folder stops.
						if (f2.isFile())
							break;

						// Each entry is copied as a single file without recursing into subfolders,
						// and any failed copy makes the result false.
						f &= copyAsset(
								assetManager,
								"Themes" + File.separator + folder
										+ File.separator + file2, toPath
										+ File.separator + folder
										+ File.separator + file2);

					}

				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();

			f = false;
		}

		return f;
	}

}
