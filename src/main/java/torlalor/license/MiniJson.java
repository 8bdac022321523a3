package torlalor.license;

import java.util.*;
import java.io.*;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;
import javax.swing.table.*;
import javax.swing.undo.*;
public final class MiniJson {
public static String write(Map<String, Object> value) { return null; }
public static Map<String, Object> parseObject(String json) { return null; }
}
