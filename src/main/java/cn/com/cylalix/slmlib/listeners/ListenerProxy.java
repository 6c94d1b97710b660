/*
 * Fans one interface call out to many listeners. add and remove edit a copy-on-write list, and the
 * object from createProxyListener runs each call on every listener, in insertion order, with the
 * same arguments.
 */
package cn.com.cylalix.slmlib.listeners;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器代理：对代理对象的每次调用都分发给调用时已添加的所有监听器
 *
 * @param <T> 监听器接口
 */
public class ListenerProxy<T> {
    private final Class<T> m_clsListener;
    private final List<T> m_lstListener = new CopyOnWriteArrayList<T>();

    public ListenerProxy(Class<T> cls) {
        m_clsListener = cls;
    }

    public void add(T listener) {
        m_lstListener.add(listener);
    }

    public void remove(T listener) {
        m_lstListener.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public T createProxyListener() {
        return (T) Proxy.newProxyInstance(m_clsListener.getClassLoader(), new Class<?>[]{m_clsListener},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The loop runs over a snapshot, so a listener added or removed during
                        // dispatch counts only from the next call. A listener added twice is
                        // called twice, and an exception thrown by one listener stops the
                        // listeners after it.
                        for (T listener : m_lstListener) {
                            method.invoke(listener, args);
                        }
                        // Null is returned whatever the method declares, so the interface used
                        // here needs void methods, as the listener interfaces have.
                        return null;
                    }
                });
    }
}
