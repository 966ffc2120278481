package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

public val <T : Any> KClass<T>.javaObjectType: Class<T> get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    // Non-primitive classes pass through unchanged. Primitives map to their boxed wrapper, so
    // Int::class gives java.lang.Integer instead of int.
    if (!clazz.isPrimitive) return clazz as Class<T>
    @Suppress("UNCHECKED_CAST")
    return when (clazz.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> clazz
    } as Class<T>
}

/**
 * The KClass comes from Reflection, which may return a cached instance for this Class.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
