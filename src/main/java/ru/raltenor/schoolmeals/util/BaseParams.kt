package ru.raltenor.schoolmeals.util

import app.fragment.base.BundleSerializable

/**
 * Параметры экрана, передаваемые через Bundle
 */
open class BaseParams : BundleSerializable()
