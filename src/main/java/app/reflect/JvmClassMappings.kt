/*
 * Extensions that convert between Kotlin and Java class objects. javaObjectType turns a primitive
 * class into its boxed wrapper, and kotlin wraps a Java Class in a KClass through the Kotlin
 * runtime's Reflection helper.
 */
package app.reflect

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

public val <T : Any> KClass<T>.javaObjectType: Class<T> get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    // For Int::class the underlying class is the primitive named "int", so it maps to
    // java.lang.Integer. A class that is not primitive, such as String, is returned as it is.
    if (!clazz.isPrimitive) return clazz as Class<T>
    @Suppress("UNCHECKED_CAST")
    return when (clazz.name) {
        "boolean" -> JavaBoolean::class.java
        "char" -> JavaCharacter::class.java
        "byte" -> JavaByte::class.java
        "short" -> JavaShort::class.java
        "int" -> JavaInteger::class.java
        "float" -> JavaFloat::class.java
        "long" -> JavaLong::class.java
        "double" -> JavaDouble::class.java
        "void" -> JavaVoid::class.java
        else -> clazz
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
