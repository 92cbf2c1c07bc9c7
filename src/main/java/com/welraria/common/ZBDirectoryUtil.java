/*
 * Directory helpers built on java.io.File: create one directory level, test whether a directory
 * exists, rename, and delete a whole tree. deleteDirectory removes regular files through
 * ZBFileUtil.deleteFile and calls itself for subdirectories. Only after that does it delete the
 * emptied directory.
 */
package com.welraria.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class ZBDirectoryUtil {
    /**
     * 创建文件夹(只创建最后一层文件夹)
     * @param path 文件夹路径，可以以 / 结尾
     */
    public static void makeDirectory(String path) {
        try{
            String filePath = path;
            // One trailing slash is stripped, so "a/b/" and "a/b" name the same directory.
            if (filePath.endsWith("/")) {
                filePath = filePath.substring(0, filePath.length() - 1);
            }
            File myPath = new File(filePath);
            if (!myPath.exists() && !myPath.isDirectory()) {
                // mkdir creates only the last path segment, so it fails when the parent is
                // missing. Both outcomes are logged at error level.
                if(myPath.mkdir())
                    Log.e("directory_error:","文件夹创建成功："+filePath);
                else
                    Log.e("directory_error:","文件夹创建失败："+filePath);
            }
        }catch (Exception ex)
        {
            // Any exception, such as one from a null path, is logged and not rethrown, so the
            // caller cannot tell whether creation succeeded.
            Log.e("directory_error:",""+ex);
        }
    }

    public static boolean isExist(String srcPath)
    {
        // A null or empty path returns false, and so does a path that names a regular file.
        if (!TextUtils.isEmpty(srcPath)) {
            File dir = new File(srcPath);
            if (dir.exists() && dir.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 修改目录名称
     * @param srcPath   旧目录
     * @param dstPath   新目录
     */
    public static void renameDirectory(String srcPath,String dstPath)
    {
        File srcFile = new File(srcPath);
        // The boolean from renameTo is discarded, so the caller gets no sign of failure.
        srcFile.renameTo(new File(dstPath));
    }

    /** 删除指定目录：
     *  删除文件夹以及目录下的文件
     * @param   srcDirPath   被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String srcDirPath) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!srcDirPath.endsWith(File.separator)) {
            srcDirPath = srcDirPath + File.separator;
        }
        File dirFile = new File(srcDirPath);

        //如果dir对于的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + srcDirPath + "不存在！");
            return false;
        }
        boolean flag = true;
        //删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Children are deleted first because File.delete only removes an empty directory. The loop
        // stops at the first failure, and entries already removed stay removed.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = ZBFileUtil.deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                // Recursion goes depth-first, so a failure deep in the tree makes every enclosing
                // call return false.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }

        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + srcDirPath + "成功！");
            return true;
        } else {
            return false;
        }
    }

}
