package app.util2;

/**
 * 与Object通用有关的，工具类
 */
public class ObjectUtil {
    /**
     * 返回Object.hashCode()，安全处理Object为null的情况
     */
    public static int nullSafeHash(Object v){
        // Null hashes to 0, so two nulls, equal under nullSafeEquals, share one hash.
        return v != null ? v.hashCode(): 0;
    }

    /**
     * 比较两个Object，等同于equal()函数，但是安全处理两个Object都知null的情况
     * A==null  B!=null  不等
     * A!=null  B==null  不等
     * A==null  B==null  相等
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
