package onyx.framework.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.vfs.CacheStrategy;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.FileUtil;
import org.apache.commons.vfs.NameScope;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.UriParser;

/**
 * This utility class handles all file I/O operations.
 */
public class FileUtils {

    /**
     * Every read and write of manager is made while holding this lock, so only one thread can
     * create and initialise the shared manager.
     */
    private static final Object managerLock = new Object();
    @GuardedBy("managerLock")
    private static StandardFileSystemManager manager;

    /**
     * Each of these characters is swapped for an underscore by sanitizeFileName; the path
     * separators are included, so a sanitized value is always a single name and never a path.
     */
    private static final char[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<',
            '>', '|', '\"', ':' };

    /**
     * Deletes the directory specified and all of its contents.
     * 
     * @param dir
     *            The directory to delete.
     * 
     * @return A boolean value indicating success or failure.
     */
    public static boolean deleteDir(File dir) {
        // Stays true only if this entry and every entry beneath it were deleted; a single failure
        // anywhere makes the whole call return false.
        boolean success = true;

        if (dir.isDirectory()) {
            // Children are deleted before the directory itself, because delete() fails on a
            // directory that is not empty.
            String[] children = dir.list();
            if (children != null) {
                for (String s : children) {
                    success &= deleteDir(new File(dir, s));
                }
            }
        }

        // When deletion fails, the entry is scheduled for removal at JVM exit, but false is still
        // returned because it exists for now.
        if (!dir.delete()) {
            dir.deleteOnExit();
            success = false;
        }

        return success;
    }

    /**
     * This method will search the specified directory and subdirectory for a
     * file/directory and return it.
     * 
     * 
     * @param rootDir
     *            The path to search, if <code>null</code> then this will search
     *            the base directory.
     * @param fileName
     *            The file to be searched for.
     * @return The file.
     */
    public static File findInPath(File rootDir, String fileName) {
        // A null root means the current working directory.
        if (rootDir == null) {
            rootDir = new File(".");
        }

        // A plain file matches only on its exact, case-sensitive name; any path component in
        // fileName can never match.
        if (rootDir.isFile()) {
            if (rootDir.getName().equals(fileName)) {
                return rootDir;
            } else {
                return null;
            }
        }

        // listFiles returns null when the directory cannot be read, so an unreadable subtree is
        // treated as no match rather than an error.
        File[] file = rootDir.listFiles();
        if (file == null) {
            return null;
        }
        // Search is depth-first in the order listFiles gives, which is not guaranteed, so with
        // duplicate names the file returned may differ between runs.
        for (File element : file) {
            File f = findInPath(element, fileName);
            if (f != null) {
                return f;
            }
        }

        return null;
    }

    /**
     * This method will read the contents of a file into a string.
     * 
     * @param file
     *            The file to load.
     * @return The file contents as a string.
     */
    public static String readToString(File file) {
        // A null file gives null, but a read failure gives whatever text was read before the
        // error, often an empty string.
        if (file == null) {
            return null;
        }

        StringBuilder strBuffer = new StringBuilder();
        BufferedReader input = null;
        try {
            // FileReader decodes with the platform default charset, so the same file can read
            // differently on other systems.
            input = new BufferedReader(new FileReader(file));

            char[] buffer = new char[1024];
            int len;

            while ((len = input.read(buffer)) != -1) {
                strBuffer.append(buffer, 0, len);
            }

            input.close();
        } catch (IOException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {

            }
        }

        return strBuffer.toString();
    }

    /**
     * Writes the <code>InputStream</code> to the <code>OutputStream</code>
     * 
     * @param source
     *            the <code>InputStream</code> to write
     * @param dest
     *            the <code>OutputStream</code> to receive the data
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean write(InputStream source, OutputStream dest) {
        byte[] buffer = new byte[4096];
        int bytesRead;

        try {
            // The loop ends on a read of zero or of -1; the source and destination are both closed
            // when copying succeeds.
            while ((bytesRead = source.read(buffer)) > 0) {
                dest.write(buffer, 0, bytesRead);
            }

            // Both streams are closed here, so callers must not use them again; on an IOException
            // they are left open.
            source.close();
            dest.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Writes the contents of a <code>Reader</code> to an
     * <code>OutputStream</code>, encoded with the platform default charset that
     * {@link #readToString(File)} reads with.
     * 
     * @param source
     *            the <code>Reader</code> to write
     * @param dest
     *            the <code>OutputStream</code> to receive the data
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean write(Reader source, OutputStream dest) {
        try {
            Writer writer = new OutputStreamWriter(dest);
            int c;
            while ((c = source.read()) != -1) {
                writer.write(c);
            }

            source.close();
            writer.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Copies one file to another.
     * <p>
     * If the destination file already exists, it will be overwritten.
     * 
     * @param srcFile
     *            the source <code>File</code> to copy
     * @param destFile
     *            the destination <code>File</code>
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean write(File srcFile, File destFile) {
        FileChannel srcChannel = null, destChannel = null;
        FileInputStream srcInputStream = null;
        FileOutputStream destOutputStream = null;

        try {
            // The destination is truncated as soon as it is opened, so a failed copy can leave it
            // empty or partial.
            srcInputStream = new FileInputStream(srcFile);
            srcChannel = srcInputStream.getChannel();
            destOutputStream = new FileOutputStream(destFile);
            destChannel = destOutputStream.getChannel();
            // transferTo may move fewer bytes than requested, so it is repeated until size() bytes
            // have been copied.
            long size = srcChannel.size();
            long position = 0;
            while (position < size) {
                long transferred = srcChannel.transferTo(position, size - position, destChannel);
                if (transferred <= 0) {
                    throw new IOException("Unable to copy file [" + srcFile + "].");
                }
                position += transferred;
            }
            srcChannel.close();
            destChannel.close();
        } catch (Exception e) {
            // The finally block closes these same objects again; closing twice has no effect.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (destChannel != null) {
                    destChannel.close();
                }
                if (srcInputStream != null) {
                    srcInputStream.close();
                }
                if (destOutputStream != null) {
                    destOutputStream.close();
                }
            } catch (IOException e1) {
            }
            return false;
        } finally {
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (destChannel != null) {
                    destChannel.close();
                }
                if (srcInputStream != null) {
                    srcInputStream.close();
                }
                if (destOutputStream != null) {
                    destOutputStream.close();
                }
            } catch (IOException e1) {
            }
        }

        return true;
    }

    /**
     * Writes the contents of a <code>InputStream</code> to a specified file.
     * <p>
     * If the file already exists, it will be overwritten.
     * 
     * @param source
     *            the <code>InputStream</code> to write
     * @param destFile
     *            the <code>File</code> to write data into
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean write(InputStream source, File destFile) {
        byte[] buffer = new byte[4096];
        int bytesRead;

        try {
            // The source is read only after the destination is opened and truncated.
            OutputStream outputStream = new FileOutputStream(destFile);

            while ((bytesRead = source.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            source.close();
            outputStream.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Copies a <code>File</code> to a <code>FileObject</code>.
     * 
     * @param sourceFile
     *            the <code>File</code> to copy
     * @param destFolder
     *            the <code>FileObject</code> to copy to
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean write(File sourceFile, FileObject destFolder) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        // Each open failure is printed and not thrown; the method returns false only once both
        // opens have been attempted.
        try {
            inputStream = new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Despite the parameter name, destFolder's own content is written, so it must name a
            // file and not a folder.
            outputStream = destFolder.getContent().getOutputStream();
        } catch (FileSystemException e) {
            e.printStackTrace();
        }

        // If just one side opened, that stream is left unclosed.
        if (inputStream != null && outputStream != null) {
            return write(inputStream, outputStream);
        }

        return false;
    }

    /**
     * Copies one <code>FileObject</code> to another.
     * <p />
     * If the destination file already exists, it will be overwritten.
     * 
     * @param sourceFile
     *            the source <code>FileObject</code> to copy
     * @param destFile
     *            the destination <code>FileObject</code>
     * @return <code>true</code> on success, <code>false</code> on failure.
     */
    public static boolean write(FileObject sourceFile, FileObject destFile) {
        InputStream input = null;
        OutputStream output = null;

        // The error is logged only if opening one of the streams throws; if the input opened but
        // the output did not, the input stays open.
        try {
            input = sourceFile.getContent().getInputStream();
            output = destFile.getContent().getOutputStream();
        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError(
                    new StringBuilder("Unable to copy file [").append(destFile.getName()).append("] from [")
                            .append(sourceFile.getName()).append("].").toString());
        }

        // The inner write closes both streams on success.
        if (input != null && output != null) {
            return write(input, output);
        }

        return false;
    }

    /**
     * Writes the specified string to a <code>FileObject</code>.
     * <p>
     * 
     * If the file already exists, it will be overwritten.
     * 
     * @param destFile
     *            the file to write
     * @param str
     *            the <code>String</code> to write to the file
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean writeString(FileObject destFile, String str) {
        try {
            OutputStream outputStream = destFile.getContent().getOutputStream();

            // write(Reader, OutputStream) encodes the text with the platform default charset.
            return write(new StringReader(str), outputStream);
        } catch (FileSystemException e) {
            return false;
        }
    }

    /**
     * Writes the specified string to a <code>File</code>.
     * <p>
     * 
     * If the file already exists, it will be overwritten.
     * 
     * @param file
     *            the file to write
     * @param str
     *            the <code>String</code> to write to the file
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public static boolean writeString(File file, String str) {
        try {
            // Opening the stream creates or truncates the file before the string is written.
            FileOutputStream outputStream = new FileOutputStream(file);

            return write(new StringReader(str), outputStream);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Provides a list of all files in a specified path.
     * <p>
     * 
     * This includes files in subdirectories
     * 
     * @param path
     *            the <code>File</code> to search
     * @return an array of all file paths, relative to the specified path in
     *         <code>path</code>, or <code>null</code>
     */
    public static String[] list(File path) {
        return list(path, null);
    }

    /**
     * Provides a list of all files in a specified path that have the supplied
     * extension.
     * <p>
     * 
     * This includes files in subdirectories
     * 
     * @param path
     *            the <code>File</code> to search
     * @param extension
     *            limits the response to only files with this extension
     * @return an array of all file paths, relative to the specified path in
     *         <code>path</code>
     */
    public static String[] list(File path, String extension) {
        String rootPath, filePath;

        // A missing path, or one that is not a directory, gives null rather than an empty array.
        if (path == null || !path.exists() || !path.isDirectory()) {
            return null;
        }

        rootPath = path.getAbsolutePath();

        // Adding the separator makes the strip below remove the leading separator too, giving for
        // example "sub/a.txt" rather than "/sub/a.txt".
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }

        List<String> fileNames = new ArrayList<String>();
        File[] files = listFiles(path, extension);

        if (files != null) {
            for (File rootFile : files) {
                // The root is already removed by listFiles; this skip is a second guard.
                if (rootFile.equals(path)) {
                    continue;
                }

                filePath = rootFile.getAbsolutePath();
                // replace removes every occurrence of rootPath in the string, not just a prefix.
                filePath = filePath.replace(rootPath, "");
                fileNames.add(filePath);
            }
        }

        return fileNames.toArray(new String[] {});
    }

    /**
     * Provides an array of all files in a path, including its subdirectories.
     * 
     * @param path
     *            the root <code>File</code>
     * @return an array of <code>File</code> entries
     */
    public static File[] listFiles(File path) {
        return listFiles(path, null);
    }
    
    /**
     * Provides an array of all files in a path, including its subdirectories.
     * 
     * @param path
     *            the root <code>File</code>
     * @param extension
     *            The extension of the files requested, if <code>null</code> or empty then all files will be included.
     * @return an array of <code>File</code> entries
     */
    public static File[] listFiles(File path, final String extension) {
        File[] list = null;

        if (path == null || !path.exists() || !path.isDirectory()) {
            return null;
        }

        List<File> fileList = new ArrayList<File>();
        // Only paths accepted by the filter are returned, but every subdirectory is walked; an
        // empty extension matches every name.
        buildChildFileList(fileList, path, extension == null ? null : new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The comparison ignores case, so "txt" matches "A.TXT"; the extension may also be
                // given without its dot.
                return pathname.getName().toLowerCase().endsWith(extension.toLowerCase());
            }
        });

        // The root may be added to the list by buildChildFileList but is never itself a result.
        fileList.remove(path);
        list = fileList.toArray(new File[] {});

        return list;
    }

    /**
     * This adds root first, if the filter accepts it, and then its descendants, depth-first, so
     * the order is pre-order.
     */
    private static void buildChildFileList(List<File> list, File root, FileFilter filter) {
        File[] children;

        if (filter == null || filter.accept(root)) {
            list.add(root);
        }

        if (root.isDirectory()) {
            if ((children = root.listFiles()) != null) {
                for (File child : children) {
                    buildChildFileList(list, child, filter);
                }
            }
        }
    }

    /**
     * Copies the files selected under <code>sourceObject</code> into
     * <code>targetObject</code>, marking the target with a <code>.busy</code>
     * file while the copy runs.
     */
    public static void copyFiles(FileObject targetObject, FileObject sourceObject, FileSelector selector,
            boolean keepTimeStamps) throws FileSystemException {
        // Both checks run before the .busy marker is created, so a rejected copy leaves no marker
        // behind.
        if (!sourceObject.exists()) {
            throw new FileSystemException("vfs.provider/copy-missing-file.error", sourceObject);
        }
        if (!targetObject.isWriteable()) {
            throw new FileSystemException("vfs.provider/copy-read-only.error", new Object[] { sourceObject.getType(),
                    sourceObject.getName(), targetObject }, null);
        }

        FileObject busyFile = null;

        // allowing incoming folder not to exist.
        if (targetObject.getType().equals(FileType.FILE)) {
            // For a file target the marker is created next to it in the parent folder; if the
            // target does not exist yet, no marker is made.
            busyFile = targetObject.getParent().resolveFile(".busy", NameScope.DESCENDENT_OR_SELF);
        } else if (targetObject.getType().equals(FileType.FOLDER)) {
            busyFile = targetObject.resolveFile(".busy", NameScope.DESCENDENT_OR_SELF);
        }

        if (busyFile != null) {
            busyFile.createFile();
        }

        List<FileObject> files = new ArrayList<FileObject>();

        // The second argument is false, so the order is parents before children and folders are
        // created before their contents.
        sourceObject.findFiles(selector, false, files);
        int fileCount = files.size();
        for (int i = 0; i < fileCount; i++) {
            FileObject srcfile = files.get(i);
            // The relative name is URI-encoded so that names containing reserved characters
            // resolve to the matching child rather than being parsed as URI syntax.
            FileObject trgfile = targetObject.resolveFile(
                    UriParser.encode(sourceObject.getName().getRelativeName(srcfile.getName())),
                    NameScope.DESCENDENT_OR_SELF);

            // When an entry of a different type, such as a folder in place of a file, is in the
            // way, it is deleted with all its contents.
            if (trgfile.exists() && trgfile.getType() != srcfile.getType()) {
                trgfile.delete(Selectors.SELECT_ALL);
            }

            try {
                if (srcfile.getType().hasContent()) {
                    FileUtil.copyContent(srcfile, trgfile);

                    if (keepTimeStamps) {
                        trgfile.getContent().setLastModifiedTime(srcfile.getContent().getLastModifiedTime());
                    }
                } else if (srcfile.getType().hasChildren()) {
                    trgfile.createFolder();
                }
            } catch (IOException e) {
                // The marker is not removed when an exception ends the copy, so a leftover .busy
                // shows an unfinished copy.
                throw new FileSystemException("vfs.provider/copy-file.error", new Object[] { srcfile, trgfile }, e);
            }
        }

        if (busyFile != null) {
            busyFile.delete(Selectors.SELECT_SELF);
        }
    }

    /**
     * Returns a <code>FileObject</code> representing the supplied
     * <code>File</code>.
     * 
     * @param file
     *            the <code>File</code> to translate
     * @return the equivalent<code>FileObject</code>, or <code>null</code> if an
     *         error occurs.
     */
    public static FileObject getFileObject(File file) {
        try {
            // A null manager, which happens when init failed, would throw here rather than give
            // null.
            return getFileSystemManager().resolveFile(file, ".");
        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError(e.getMessage());
        }

        return null;
    }

    /**
     * Gets an instance of the singleton <code>StandardFileSystemManager</code>.
     * 
     * @return an initialized instance of the singleton
     *         <code>StandardFileSystemManager</code>, or <code>null</code> if
     *         an error occurred while initializing.
     */
    public static FileSystemManager getFileSystemManager() {
        synchronized (managerLock) {
            // The manager is built at most once; if init fails, the partly set-up instance is
            // still kept and returned on every later call.
            if (manager == null) {
                Log vfsLogger = LogFactory.getLog("org.apache.commons.vfs.VfsLog");

                // Only let severe messages from the VFS logger through.
                if (vfsLogger instanceof Jdk14Logger) {
                    ((Jdk14Logger) vfsLogger).getLogger().setLevel(Level.SEVERE);
                }

                manager = new StandardFileSystemManager();

                try {
                    // The cache strategy must be set before init().
                    manager.setCacheStrategy(CacheStrategy.ON_CALL);
                    manager.init();
                } catch (FileSystemException e) {
                    ErrorLog.getInstance().logError(e.getMessage());
                }
            }

            return manager;
        }
    }

    /**
     * Replaces all the forbidden character in <code>path</code> with a
     * underscore '_'.
     * 
     * @param path
     *            The path to sanitize.
     * @return The sanitized path.
     */
    public static String sanitizeFileName(String path) {
        // A null path throws NullPointerException; an empty string is returned unchanged.
        for (char ch : ILLEGAL_CHARACTERS) {
            path = path.replace(ch, '_');
        }

        return path;
    }

    /**
     * This method will remove illegal characters as well as any spaces. It will
     * replace the spaces with the underscore character '_'.
     * 
     * @param path
     *            The path to sanitize.
     * @return The sanitized path.
     */
    public static String sanitizeFileNameNoSpaces(String path) {
        return sanitizeFileName(path).replace(' ', '_');
    }
}
