// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the outcome of an
// asynchronous call. Listeners are called on the main thread, as the real ones are.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
