/*
 * Stand-in for kd.bos.dataentity.serialization.DataEntitySerializer of Kingdee Cosmic platform: a bean
 * (such as an OperationResult) to a JSON string of its fields and back. The JSON names the classes of the
 * bean and of its nested objects, so interface-typed members (IOperateInfo) come back as what they were.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntitySerializer {

    private static final SerializeConfig WRITE = new SerializeConfig(true);
    private static final ParserConfig READ = new ParserConfig(true);

    static {
        READ.addAccept("kd.");
    }

    public static String serializerToString(Object bean, DataEntitySerializerOption option) {
        return JSON.toJSONString(bean, WRITE, SerializerFeature.WriteClassName);
    }

    /** The bean the string holds, as the class the type names. */
    public static Object deSerializerFromString(String json, IDataEntityType type) {
        try {
            return JSON.parseObject(json, Class.forName(type.getName()), READ);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no bean class " + type.getName(), e);
        }
    }
}
