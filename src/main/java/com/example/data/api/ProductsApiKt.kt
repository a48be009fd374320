package com.example.data.api
