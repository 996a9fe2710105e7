/*
 * Binds the stack_view layout, whose root is itself a StackView. bind checks the root for null and
 * casts it, so the Stack field and getRoot() return the same object.
 */
package me.ralratia.sticky.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.StackView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import me.ralratia.sticky.R;

public final class StackViewBinding implements ViewBinding {
  @NonNull
  private final StackView rootView;

  @NonNull
  public final StackView Stack;

  private StackViewBinding(@NonNull StackView rootView, @NonNull StackView Stack) {
    this.rootView = rootView;
    this.Stack = Stack;
  }

  @Override
  @NonNull
  public StackView getRoot() {
    return rootView;
  }

  @NonNull
  public static StackViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stack_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackViewBinding bind(@NonNull View rootView) {
    // A cast of null succeeds in Java, so without this check a null root would reach the
    // constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made: Stack is the root view cast, so a root of another type throws
    // ClassCastException here.
    StackView Stack = (StackView) rootView;

    return new StackViewBinding((StackView) rootView, Stack);
  }
}
